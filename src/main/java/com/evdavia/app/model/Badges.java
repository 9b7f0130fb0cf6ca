package com.evdavia.app.model;

import com.evdavia.app.network.dto.BadgeData;

import java.util.List;

/**
 * The badges shown on a contact card.
 */
public class Badges {

    private final List<BadgeData> badges;

    public Badges(List<BadgeData> badges) {
        this.badges = badges;
    }

    public List<BadgeData> getBadges() {
        return badges;
    }
}
