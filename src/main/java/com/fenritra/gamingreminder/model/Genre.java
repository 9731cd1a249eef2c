/*
 * A game's genre, held in Game's genres list; it exposes only setters.
 */
package com.fenritra.gamingreminder.model;

import java.io.Serializable;

public class Genre implements Serializable {

    private long id;
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
