package com.dorvevik.mind.dao;

import com.dorvevik.mind.R;
import com.dorvevik.mind.entity.Person;

/**
 * Birthday records saved from the social screens, and their placeholder pictures.
 */
public class BirthdayDao {

    private static final int[] ZODIAC_ICONS = {R.drawable.ic_zodiac_shu, R.drawable.ic_zodiac_niu,
            R.drawable.ic_zodiac_hu, R.drawable.ic_zodiac_tu, R.drawable.ic_zodiac_long,
            R.drawable.ic_zodiac_she, R.drawable.ic_zodiac_ma, R.drawable.ic_zodiac_yang,
            R.drawable.ic_zodiac_hou, R.drawable.ic_zodiac_ji, R.drawable.ic_zodiac_gou,
            R.drawable.ic_zodiac_zhu};

    private static BirthdayDao instance;

    public static synchronized BirthdayDao getInstance() {
        if (instance == null) {
            instance = new BirthdayDao();
        }
        return instance;
    }

    /** Saves the record in the reminder book and returns its new local id (-1 on failure). */
    public int insert(Person person) {
        if (person.getCreateTime() == 0) {
            person.setCreateTime(System.currentTimeMillis());
        }
        long id = DaoManager.getInstance().insert(person);
        if (id > 0) {
            DaoManager.getInstance().notifyDataChanged();
        }
        return (int) id;
    }

    /**
     * The picture shown until the avatar loads: the shengxiao of the birth year when it is
     * known, else the default head.
     */
    public int getAvatarPlaceholder(Person person) {
        if (person == null || person.getYear() <= 0 || !person.hasBirthday()) {
            return R.drawable.ic_default_head;
        }
        return ZODIAC_ICONS[person.getBornTag()];
    }
}
