/*
 * Holds one dated release record as a serializable bean with plain getters and setters. It also
 * turns its numeric region and platform codes into display labels through two switch lookups.
 * Neither lookup throws: a code with no case yields an empty string, so a caller that prints the
 * label gets blank text rather than an error.
 */
package com.fenritra.gamingreminder.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so implementing Serializable is enough for an instance
 * to be written into a Bundle or Intent extra without custom serialization code.
 */
public class ReleaseDate implements Serializable {

    private int category;
    private long date;
    private String human;
    private int m;
    /**
     * Code read only by getPlatformName. The labelled codes are not contiguous: 1, 2, 10, 17, 28,
     * 31, 40, 43, 47 and 54 have no case, and 130 is the only code above 59.
     */
    private int platform;
    /**
     * Code read only by getRegionName, where only 1 through 8 carry a label.
     */
    private int region;
    private int y;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getHuman() {
        return human;
    }

    public void setHuman(String human) {
        this.human = human;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Maps 1 through 8 to fixed labels, for example 8 returns "Worldwide". Zero, negatives and
     * anything above 8 fall to the default and return "". Because an unset int field is 0, an
     * unset region and an unknown code both give "", and a caller cannot tell them apart by the
     * result.
     */
    public String getRegionName() {
        String name;
        switch (region) {
            case 1:
                name = "Europe";
                break;
            case 2:
                name = "North America";
                break;
            case 3:
                name = "Australia";
                break;
            case 4:
                name = "New Zealand";
                break;
            case 5:
                name = "Japan";
                break;
            case 6:
                name = "China";
                break;
            case 7:
                name = "Asia";
                break;
            case 8:
                name = "Worldwide";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * Cases are listed out of numeric order, so search the whole switch before adding a code; a
     * repeated case label fails to compile. Example: 52 returns "Arcade" and 10 returns "".
     * Several codes, such as 7, 8 and 18, get a longer label here than the tag text ReleaseHolder
     * draws for them. ReleaseHolder's search table falls back to "N/A" where this one returns "",
     * so the two tables cannot be swapped for each other.
     */
    public String getPlatformName() {
        String name;
        switch (platform) {
            case 3:
                name = "Linux";
                break;
            case 4:
                name = "Nintendo 64";
                break;
            case 5:
                name = "Wii";
                break;
            case 6:
                name = "Windows";
                break;
            case 7:
                name = "PlayStation";
                break;
            case 8:
                name = "PlayStation 2";
                break;
            case 9:
                name = "PS3";
                break;
            case 11:
                name = "Xbox";
                break;
            case 18:
                name = "Nintendo Entertainment System (NES)";
                break;
            case 12:
                name = "Xbox 360";
                break;
            case 37:
                name = "3DS";
                break;
            case 38:
                name = "PlayStation Portable";
                break;
            case 19:
                name = "Super Nintendo Entertainment System (SNES)";
                break;
            case 20:
                name = "Nintendo DS";
                break;
            case 21:
                name = "Nintendo GameCube";
                break;
            case 22:
                name = "Game Boy Color";
                break;
            case 23:
                name = "Dreamcast";
                break;
            case 24:
                name = "Game Boy Advance";
                break;
            case 25:
                name = "Amstrad CPC";
                break;
            case 26:
                name = "ZX Spectrum";
                break;
            case 27:
                name = "MSX";
                break;
            case 29:
                name = "Sega Mega Drive/Genesis";
                break;
            case 30:
                name = "Sega 32X";
                break;
            case 32:
                name = "Sega Saturn";
                break;
            case 33:
                name = "Game Boy";
                break;
            case 34:
                name = "Android";
                break;
            case 35:
                name = "Sega Game Gear";
                break;
            case 36:
                name = "Xbox Live Arcade";
                break;
            case 15:
                name = "Commodore C64/128";
                break;
            case 16:
                name = "Amiga";
                break;
            case 42:
                name = "N-Gage";
                break;
            case 39:
                name = "iOS";
                break;
            case 13:
                name = "PC DOS";
                break;
            case 14:
                name = "Mac";
                break;
            case 130:
                name = "Nintendo Switch";
                break;
            case 44:
                name = "Tapwave Zodiac";
                break;
            case 45:
                name = "PSN";
                break;
            case 46:
                name = "PS VITA";
                break;
            case 48:
                name = "PS4";
                break;
            case 49:
                name = "Xbox One";
                break;
            case 41:
                name = "Wii U";
                break;
            case 50:
                name = "3DO Interactive Multiplayer";
                break;
            case 51:
                name = "Family Computer Disk System";
                break;
            case 52:
                name = "Arcade";
                break;
            case 53:
                name = "MSX2";
                break;
            case 55:
                name = "Mobile";
                break;
            case 56:
                name = "WiiWare";
                break;
            case 57:
                name = "WonderSwan";
                break;
            case 58:
                name = "Super Famicom";
                break;
            case 59:
                name = "Atari 2600";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }
}
