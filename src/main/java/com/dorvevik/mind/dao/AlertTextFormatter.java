package com.dorvevik.mind.dao;

import android.text.TextUtils;

import com.dorvevik.mind.entity.Person;

/**
 * Texts about a reminder's relation to the user (for example "妈妈"): the relation's name that
 * the person carries, which the relation screens set when a relation id is chosen.
 */
public class AlertTextFormatter {

    public AlertTextFormatter() {
    }

    /** A relation id that was chosen: ids start at 1, 0 means none. */
    public boolean isKnownRelation(int relationId) {
        return relationId > 0;
    }

    /** The person's relation name, or "" when no relation is set or it has no name. */
    public String formatRelation(int relationId, Person person) {
        if (!isKnownRelation(relationId) || person == null || TextUtils.isEmpty(person.getRelationName())) {
            return "";
        }
        return person.getRelationName();
    }

    /**
     * The row text of a relation in the merge screen: the relation's name, followed by the
     * person's name in brackets when it has one, e.g. "妈妈（张丽）".
     */
    public String getRelationText(int relationId, Person person) {
        String relation = formatRelation(relationId, person);
        if (TextUtils.isEmpty(relation)) {
            relation = person != null && !TextUtils.isEmpty(person.getName()) ? person.getName() : "";
        } else if (person != null && !TextUtils.isEmpty(person.getName())) {
            relation += "（" + person.getName() + "）";
        }
        return relation;
    }
}
