/*
 * Abstract base for request parameter classes; it adds nothing to IKandyBaseParams, so each
 * subclass supplies its own toJSON.
 */
package com.ixroto.kandy.core.services.base;

public abstract class KandyBaseParams implements IKandyBaseParams {


    public KandyBaseParams() {
    }

}
