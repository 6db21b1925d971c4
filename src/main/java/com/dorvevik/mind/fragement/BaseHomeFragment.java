/*
 * Base for home fragments that hold a floating ad entity, schedule its alarm time through
 * PrefUtils, and keep a position and a counter that starts at -1.
 */
package com.dorvevik.mind.fragement;

import com.dorvevik.mind.entity.FloatingAdEntity;
import com.dorvevik.mind.utils.PrefUtils;

public abstract class BaseHomeFragment extends BaseFragment {
    public FloatingAdEntity entity;
    int position;

    public void scheduleAlarm() {
        // Nothing is scheduled while no entity is set.
        if (entity != null) {
            PrefUtils.setAlarm(entity.getAlarmTime());
        }
    }

    public void onDataLoaded() {
    }

    public void clearEntity() {
        entity = null;
    }

    public FloatingAdEntity getEntity() {
        return entity;
    }

    int index = -1;

    public void incrementIndex() {
        index++;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
