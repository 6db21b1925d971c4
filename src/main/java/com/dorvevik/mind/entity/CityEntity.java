package com.dorvevik.mind.entity;

/**
 * A city as the address screens look it up by id.
 */
public class CityEntity extends City {

    private static final long serialVersionUID = 1L;

    public CityEntity() {
    }
}
