/*
 * Plain holder for a text field named contne and an id, both strings, with only getters, setters
 * and toString. It has no JSON parsing or Parcel support of its own.
 */
package com.dorvevik.mind.model;

public class BlessModel {

    /**
     * contne : 无论晶莹剔透，还是煞有介事，都源自那多变的心情。
     * id : 1
     */

    private String contne;
    private String id;

    public String getContne() {
        return contne;
    }

    public void setContne(String contne) {
        this.contne = contne;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Belss{" +
                "contne='" + contne + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
