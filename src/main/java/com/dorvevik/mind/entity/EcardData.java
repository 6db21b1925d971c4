package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.io.Serializable;

public class EcardData implements Serializable {

    private static final long serialVersionUID = 1L;


    public EcardData() {
    }

    private ArrayList<Discount> cards = new ArrayList<>();

    /** The gift cards that may be used. */
    public ArrayList<Discount> getCards() {
        return cards;
    }

    public void setCards(ArrayList<Discount> cards) {
        this.cards = cards;
    }
}
