package com.dorvevik.mind.card;

/**
 * What a card view offers to its gesture handler: which card is under the touch, moving a card to
 * the top, the layout a card has now, whether a drop is allowed, and applying a new layout.
 */
interface CardHost {

    /** The card under the touch's first point, or null. */
    Object findHitCard(CardPhotoView.TouchTracker touch);

    /** A card was picked up (null when the touch ends); it is brought to the top. */
    void onCardDrag(Object card, CardPhotoView.TouchTracker touch);

    /** Fills the callback with the card's current centre, scale and angle. */
    void onCardLayout(Object card, CardPhotoView.CardLayoutCallback callback);

    boolean allowDrop(CardPhotoView.TouchTracker touch, Object card);

    /** Applies the layout to the card; true when it took it. */
    boolean applyCardEvent(Object card, CardPhotoView.CardLayoutCallback event, CardPhotoView.TouchTracker touch);
}
