package com.dorvevik.mind.view;

/**
 * Events of a SwipeFlingAdapterView. The screens name them in two ways, so both names are here;
 * the view calls both and each screen overrides the ones it uses (the rest do nothing).
 */
public interface CardFlingListener {

    /** The top card has left: remove the first item from the adapter. */
    default void onCardsEmpty() {
    }

    /** Same moment as onCardsEmpty. */
    default void onCardsFinished() {
    }

    /** The top card was swiped out to the left; dataObject is its adapter item. */
    default void onCardLeft(Object dataObject) {
    }

    default void onCardExitLeft(Object dataObject) {
    }

    /** The top card was swiped out to the right; dataObject is its adapter item. */
    default void onCardRight(Object dataObject) {
    }

    default void onCardExitRight(Object dataObject) {
    }

    /** Only count cards are left in the adapter (3 or fewer): time to add more. */
    default void onLoadMore(int count) {
    }

    default void onCardAdded(int index) {
    }

    /**
     * The top card is being dragged: alpha is how far (0..1) toward the edge, value the signed
     * progress (negative left, positive right, 0 back in the middle).
     */
    default void onCardDrag(float alpha, float value) {
    }

    /** As onCardDrag: the signed progress and the direction (-1, 0 or 1). */
    default void onScroll(float scrollProgressPercent, float xDirection) {
    }
}
