/*
 * Holds one vote event: its top and bottom pictures, detail, share URL, name, discrib and
 * contestant list. It has getters only, and contestantlist is null if nothing has filled it.
 */
package com.pribevan.idongyang.result.model;

import java.util.List;

/**
 * A vote event and its contestants.
 */
public class Votes {

    private String toppic;
    private String bottompic;
    private String detail;
    private String shareurl;
    private String name;
    private String discrib;
    private List<Contestantlist> contestantlist;

    public String getToppic() {
        return toppic;
    }

    public String getBottompic() {
        return bottompic;
    }

    public String getDetail() {
        return detail;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getName() {
        return name;
    }

    public String getDiscrib() {
        return discrib;
    }

    public List<Contestantlist> getContestantlist() {
        return contestantlist;
    }
}
