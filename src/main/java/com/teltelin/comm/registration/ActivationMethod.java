package com.teltelin.comm.registration;

/**
 * A validation code method as the activation screens name it (SMS, CALL, EMAIL).
 */
public final class ActivationMethod extends RegistrationMethod {
    ActivationMethod(String name) {
        super(name);
    }
}
