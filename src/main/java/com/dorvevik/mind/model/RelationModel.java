/*
 * Holds the lookup tables for a memory card's relation graph, each keyed by numeric ids written as
 * strings. parseJsonData fills six maps from optional sections of one JSON object and keeps the
 * constructor's empty map for any section that is missing. The two lookup methods return null
 * unless isSafeData finds every map non-empty. getMale and getFemale invert the scene, gender and
 * relation table into relation-to-scenes lists in ascending scene order. Because the class is
 * Serializable, the SceneViewModel values it holds must be serializable too when it is serialized.
 */
package com.dorvevik.mind.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记忆卡-关系图谱Model
 */
public class RelationModel implements Serializable {

    /**
     * 关系键值对数据
     */
    private Map<String, String> relations;

    /**
     * 场景键值对数据
     */
    private Map<String, String> scenes;

    /**
     * 场景频率键值对数据
     */
    private Map<String, Integer> sceneFrequency;

    /**
     * 关系对应性别数据
     */
    private Map<String, List<Integer>> relationGender;

    /**
     * 场景、性别对应关系数据
     */
    private Map<String, Map<String, List<Integer>>> sceneGenderRelation;

    /**
     * 场景视图数据对象
     */
    private Map<String, SceneViewModel> sceneViews;

    /**
     * Starting with empty maps keeps the getters and getScenesByRelation from meeting null when
     * parsing skips a section, as long as no setter is given null.
     */
    public RelationModel() {
        relations = new HashMap<>();
        scenes = new HashMap<>();
        sceneFrequency = new HashMap<>();
        relationGender = new HashMap<>();
        sceneGenderRelation = new HashMap<>();
        sceneViews = new HashMap<>();
    }

    /**
     * 获取记忆卡必要数据对象
     *
     * @param json json对象
     * @return 返回数据，否则返回 null
     */
    public static RelationModel parseJsonData(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Any exception after this point is swallowed and the partly filled model is returned, so
        // callers get null only for null input; check isSafeData before relying on the maps.
        RelationModel model = null;
        try {
            model = new RelationModel();

            // 解析关系键值数据
            JSONObject relationJson = json.optJSONObject("relation");
            if (relationJson != null) {
                Iterator<String> keys = relationJson.keys();
                Map<String, String> relations = new HashMap<>();
                // Values are kept as strings through optString, so a numeric JSON value 5 is
                // stored as "5".
                while (keys.hasNext()) {
                    String key = keys.next();
                    relations.put(key, relationJson.optString(key));
                }
                model.setRelations(relations);
            }

            // 解析场景键值数据
            JSONObject sceneJson = json.optJSONObject("scene");
            if (sceneJson != null) {
                Iterator<String> keys = sceneJson.keys();
                Map<String, String> scenes = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    scenes.put(key, sceneJson.optString(key));
                }
                model.setScenes(scenes);
            }

            // 解析场景频率数据
            JSONObject sceneRelationJsonObject = json.optJSONObject("scene_frequency");
            if (sceneRelationJsonObject != null) {
                Iterator<String> keys = sceneRelationJsonObject.keys();
                Map<String, Integer> scenesFrequency = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optInt converts numeric strings and yields 0 for anything else, so "36"
                    // becomes 36 and "x" becomes 0.
                    scenesFrequency.put(key, sceneRelationJsonObject.optInt(key));
                }
                model.setSceneFrequency(scenesFrequency);
            }


            // 解析关系对应性别数据
            JSONObject relationGenderJson = json.optJSONObject("relation_gender");
            if (relationGenderJson != null) {
                Map<String, List<Integer>> relationGender = new HashMap<>();
                Iterator<String> keys = relationGenderJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray genderJsonArray = relationGenderJson.optJSONArray(key);
                    // Relations whose gender array is missing or empty are left out of the map, so
                    // getGenderByRelation returns null for them.
                    if (genderJsonArray == null || genderJsonArray.length() == 0) {
                        continue;
                    }
                    List<Integer> genderList = new ArrayList<>();
                    for (int i = 0; i < genderJsonArray.length(); i++) {
                        genderList.add(genderJsonArray.optInt(i));
                    }
                    relationGender.put(key, genderList);
                }

                model.setRelationGender(relationGender);
            }

            // 解析场景、性别对应关系数据
            JSONObject sceneGenderRelationObject = json.optJSONObject("scene_gender_relation_list");
            if (sceneGenderRelationObject != null) {
                // The expected shape is scene id, then gender id, then an array of relation ids;
                // e.g. {"3":{"1":[5,7]}} means scene 3 lists relations 5 and 7 for gender 1.
                Iterator<String> sceneKeys = sceneGenderRelationObject.keys();
                Map<String, Map<String, List<Integer>>> sceneGenderRelationList = new HashMap<>();
                while (sceneKeys.hasNext()) {
                    // Unlike relation_gender, this section keeps empty entries: a relation with no
                    // ids maps to an empty list, and a scene whose value is not an object maps to
                    // an empty map.
                    Map<String, List<Integer>> tempRelationGenderMap = new HashMap<>();
                    String sceneKey = sceneKeys.next();
                    JSONObject relationGenderObject = sceneGenderRelationObject.optJSONObject(sceneKey);
                    if (relationGenderObject != null) {
                        Iterator<String> relationKeys = relationGenderObject.keys();
                        while (relationKeys.hasNext()) {
                            List<Integer> genderList = new ArrayList<>();
                            String relationKey = relationKeys.next();
                            JSONArray genderRelationJsonArray = relationGenderObject.optJSONArray(relationKey);
                            if (genderRelationJsonArray != null && genderRelationJsonArray.length() != 0) {
                                for (int i = 0; i < genderRelationJsonArray.length(); i++) {
                                    genderList.add(genderRelationJsonArray.optInt(i));
                                }
                            }
                            tempRelationGenderMap.put(relationKey, genderList);
                        }
                    }
                    sceneGenderRelationList.put(sceneKey, tempRelationGenderMap);
                }
                model.setSceneGenderRelation(sceneGenderRelationList);
            }

            // 解析场景数据视图
            JSONObject sceneViewListObject = json.optJSONObject("scene_view_list");
            if (sceneViewListObject != null) {
                Iterator<String> keys = sceneViewListObject.keys();
                Map<String, SceneViewModel> sceneViews = new HashMap<>();
                while (keys.hasNext()) {
                    String sceneKey = keys.next();
                    JSONObject sceneViewObject = sceneViewListObject.optJSONObject(sceneKey);
                    // Scenes for which SceneViewModel.parseJsonData returns null are dropped
                    // rather than stored as null.
                    SceneViewModel sceneViewModel = SceneViewModel.parseJsonData(sceneViewObject);
                    if (sceneViewModel != null) {
                        sceneViews.put(sceneKey, sceneViewModel);
                    }
                }
                model.setSceneViews(sceneViews);
            }
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * 获取当前关系下的性别
     *
     * @param relation 关系ID
     * @return 返回性别数据，否则返回 null
     */
    public List<Integer> getGenderByRelation(int relation) {
        List<Integer> list = null;
        // Relation 0 counts as no relation. Ids are looked up as strings, so 5 becomes key "5",
        // and an unknown relation gives null.
        if (!isSafeData() || relation == 0) {
            return list;
        }
        try {
            list = relationGender.get("" + relation);
        } catch (Exception e) {
        }
        return list;
    }

    public Map<String, List<Integer>> getRelationGender() {
        return relationGender;
    }

    public Map<String, String> getRelations() {
        return relations;
    }

    /**
     * 根据场景和性别获取对应的关系数据
     *
     * @param scene  场景ID
     * @param gender 性别ID
     * @return 返回关系数据，否则返回 null
     */
    public List<Integer> getRelationsBySceneGender(int scene, int gender) {
        List<Integer> list = null;
        // Scene 0 counts as no scene; gender 0 is not rejected and simply finds nothing unless the
        // JSON has a "0" key.
        if (!isSafeData() || scene == 0) {
            return list;
        }
        try {
            // For example, scene 3 with gender 1 reads the list under "3" and then "1". An unknown
            // scene makes the first get return null and the chained get throw; the catch turns
            // that into a null result.
            list = sceneGenderRelation.get("" + scene).get("" + gender);
        } catch (Exception e) {
        }
        return list;
    }

    /** Relation names by relation id; the same map as getRelations. */
    public Map<String, String> getRelation() {
        return relations;
    }

    /** Scene names by scene id; the same map as getScenes. */
    public Map<String, String> getScene() {
        return scenes;
    }

    /** Each scene's frequency as text (e.g. "36"), by scene id. */
    public Map<String, String> getScene_frequency() {
        // Builds a fresh map on each call, so changes to the result do not reach sceneFrequency.
        Map<String, String> frequency = new HashMap<>();
        for (Map.Entry<String, Integer> entry : sceneFrequency.entrySet()) {
            frequency.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return frequency;
    }

    /** For a male person (gender 1): by relation id, the ids of the scenes that relation has. */
    public Map<String, List<String>> getMale() {
        return getScenesByRelation(1);
    }

    /** For a female person (gender 2): by relation id, the ids of the scenes that relation has. */
    public Map<String, List<String>> getFemale() {
        return getScenesByRelation(2);
    }

    /**
     * Inverts scene -> gender -> relations for one gender. Scenes are listed in ascending id
     * order, so positions stay the same between calls.
     */
    private Map<String, List<String>> getScenesByRelation(int gender) {
        Map<String, List<String>> result = new HashMap<>();
        List<String> sceneKeys = new ArrayList<>(sceneGenderRelation.keySet());
        // Sorts numerically, so "2", "9", "10" keep that order instead of the string order "10",
        // "2", "9"; a pair where either key is not a number falls back to string comparison.
        java.util.Collections.sort(sceneKeys, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                try {
                    return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            }
        });
        for (String sceneKey : sceneKeys) {
            Map<String, List<Integer>> byGender = sceneGenderRelation.get(sceneKey);
            // Scenes without an entry for this gender are skipped, so a relation appears only
            // under scenes that list it for this gender.
            List<Integer> relationIds = byGender == null ? null : byGender.get("" + gender);
            if (relationIds == null) {
                continue;
            }
            // Adds this scene under every relation it lists. With scene 2 giving [5,7] and scene 9
            // giving [5] for gender 1, the result is {"5":["2","9"],"7":["2"]}. A relation listed
            // twice in one scene gets that scene twice.
            for (Integer relationId : relationIds) {
                List<String> scenesOfRelation = result.get("" + relationId);
                if (scenesOfRelation == null) {
                    scenesOfRelation = new ArrayList<>();
                    result.put("" + relationId, scenesOfRelation);
                }
                scenesOfRelation.add(sceneKey);
            }
        }
        return result;
    }

    public Map<String, Integer> getSceneFrequency() {
        return sceneFrequency;
    }

    public Map<String, Map<String, List<Integer>>> getSceneGenderRelation() {
        return sceneGenderRelation;
    }

    public Map<String, SceneViewModel> getSceneViews() {
        return sceneViews;
    }

    public Map<String, String> getScenes() {
        return scenes;
    }

    /**
     * 判断数据是否安全
     *
     * @return 安全返回true，否则false
     */
    public boolean isSafeData() {
        // One missing or empty section is enough to make both lookups return null, because
        // parseJsonData keeps the constructor's empty map for sections that are absent.
        return relations != null && relations.size() > 0
                && scenes != null && scenes.size() > 0
                && sceneFrequency != null && sceneFrequency.size() > 0
                && relationGender != null && relationGender.size() > 0
                && sceneGenderRelation != null && sceneGenderRelation.size() > 0
                && sceneViews != null && sceneViews.size() > 0;
    }

    /**
     * The setters store the given map itself without copying it; a null map makes isSafeData
     * return false.
     */
    public void setRelationGender(Map<String, List<Integer>> relationGender) {
        this.relationGender = relationGender;
    }

    public void setRelations(Map<String, String> relations) {
        this.relations = relations;
    }

    public void setSceneFrequency(Map<String, Integer> sceneFrequency) {
        this.sceneFrequency = sceneFrequency;
    }

    public void setSceneGenderRelation(Map<String, Map<String, List<Integer>>> sceneGenderRelation) {
        this.sceneGenderRelation = sceneGenderRelation;
    }

    public void setSceneViews(Map<String, SceneViewModel> sceneViews) {
        this.sceneViews = sceneViews;
    }

    public void setScenes(Map<String, String> scenes) {
        this.scenes = scenes;
    }
}
