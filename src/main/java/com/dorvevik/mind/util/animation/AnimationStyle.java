package com.dorvevik.mind.util.animation;

/**
 * The entrance effects a dialog can play; getController gives a new player of the effect.
 */
public enum AnimationStyle {
    Fall(Fall.class),
    NewsPaper(NewsPaper.class),
    RotateBottom(RotateBottom.class),
    RotateLeft(RotateLeft.class),
    Shake(Shake.class),
    SideFall(SideFall.class),
    Slit(Slit.class);

    private final Class<? extends BaseEffects> effectsClazz;

    AnimationStyle(Class<? extends BaseEffects> effectsClazz) {
        this.effectsClazz = effectsClazz;
    }

    public AnimationController getController() {
        try {
            return effectsClazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the effect " + name(), e);
        }
    }
}
