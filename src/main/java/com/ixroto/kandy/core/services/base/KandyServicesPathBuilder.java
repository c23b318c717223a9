/*
 * Builds a REST path by appending fixed segments to one StringBuilder in call order. Each with*
 * method returns the same builder for chaining, and build returns the text gathered so far.
 * Segments are never reordered, deduplicated or separated beyond the leading slash each constant
 * carries. For example, withAddressBooks().withPersonal() gives "/addressbooks/personal". Because
 * the builder keeps its state, build does not reset it, and later with* calls extend the same
 * path.
 */
package com.ixroto.kandy.core.services.base;

import com.ixroto.kandy.config.KandyConfig;

public class KandyServicesPathBuilder {

    private static final String PATH_BILLING = "/billing";
    private static final String PATH_PERSONAL = "/personal";
    private static final String PATH_DIDS = "/dids";
    /**
     * Differs from PATH_CHATGROUP only by the trailing "s", so pick the one that matches the
     * endpoint.
     */
    private static final String PATH_CHATGROUPS = "/chatgroups";
    private static final String PATH_CHATGROUP = "/chatgroup";
    private static final String PATH_MEMBERS = "/members";
    private static final String PATH_MEMBERSHIP = "/membership";
    private static final String PATH_USERS = "/users";
    private static final String PATH_FORWARD = "/forward";
    private static final String PATH_MUTE = "/mute";
    private static final String PATH_UNMUTE = "/unmute";
    private static final String PATH_CALLS = "/calls";
    private static final String PATH_DID_USER_LISTS = "/diduserslists";
    private static final String PATH_ADDRESS_BOOKS = "/addressbooks";
    private static final String PATH_HINTS = "/hints";
    private static final String PATH_ASSOCIATE = "/associate";

    /**
     * A StringBuilder is not synchronized, so an instance shared across threads needs outside
     * locking.
     */
    private StringBuilder pathBuilder = new StringBuilder();
    
    public KandyServicesPathBuilder withBilling(){
        pathBuilder.append(PATH_BILLING);
        return this;
    }

    public KandyServicesPathBuilder withDIDs(){
        pathBuilder.append(PATH_DIDS);
        return this;
    }
    
    public KandyServicesPathBuilder withPersonal(){
        pathBuilder.append(PATH_PERSONAL);
        return this;
    }
    
    public KandyServicesPathBuilder withChatGroups(){
        pathBuilder.append(PATH_CHATGROUPS);
        return this;
    }
    
    public KandyServicesPathBuilder withChatGroup(){
        pathBuilder.append(PATH_CHATGROUP);
        return this;
    }
    
    public KandyServicesPathBuilder withMembers(){
        pathBuilder.append(PATH_MEMBERS);
        return this;
    }
    
    public KandyServicesPathBuilder withMembership(){
        pathBuilder.append(PATH_MEMBERSHIP);
        return this;
    }

    public KandyServicesPathBuilder withUsers(){
        pathBuilder.append(PATH_USERS);
        return this;
    }
    
    public KandyServicesPathBuilder withForward(){
        pathBuilder.append(PATH_FORWARD);
        return this;
    }
    
    public KandyServicesPathBuilder withMute() {
        pathBuilder.append(PATH_MUTE);
        return this;
    }

    public KandyServicesPathBuilder withUnMute() {
        pathBuilder.append(PATH_UNMUTE);
        return this;
    }

    public KandyServicesPathBuilder withCalls() {
        pathBuilder.append(PATH_CALLS);
        return this;
    }

    /**
     * Appends KandyConfig.KANDY_REST_API_VERSION exactly as it is; any separator it needs must be
     * in that constant.
     */
    public KandyServicesPathBuilder withKandyRestAPIVersion() {
        pathBuilder.append(KandyConfig.KANDY_REST_API_VERSION);
        return this;
    }

    public KandyServicesPathBuilder withDidUsersList() {
        pathBuilder.append(PATH_DID_USER_LISTS);
        return this;
    }

    public KandyServicesPathBuilder withAddressBooks() {
        pathBuilder.append(PATH_ADDRESS_BOOKS);
        return this;
    }

    public KandyServicesPathBuilder withHints() {
        pathBuilder.append(PATH_HINTS);
        return this;
    }

    public KandyServicesPathBuilder withAssociate(){
        pathBuilder.append(PATH_ASSOCIATE);
        return this;
    }


    /**
     * Calling build more than once returns the same accumulated text, since the buffer is never
     * cleared.
     */
    public String build(){
        return pathBuilder.toString();
    }
}
