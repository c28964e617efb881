package com.selvelix.jingyingquanzi.model;

/**
 * One of my party applications, with the party it is for.
 */
public class PartyListBean {

    private PartyDetailBean partyInfo;

    public PartyDetailBean getPartyInfo() {
        if (partyInfo == null) {
            partyInfo = new PartyDetailBean();
        }
        return partyInfo;
    }
}
