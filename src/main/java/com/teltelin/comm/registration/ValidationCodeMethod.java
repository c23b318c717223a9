package com.teltelin.comm.registration;

import java.io.Serializable;

/**
 * How the server delivers the validation code of a registration. The screens pass the same
 * values as ActivationMethod and RegistrationMethod, so the values are of the most derived of the
 * three classes. Screens hand a method on in intents, so it is serializable.
 */
public class ValidationCodeMethod implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final ActivationMethod SMS = new ActivationMethod("sms");
    public static final ActivationMethod CALL = new ActivationMethod("call");
    public static final ActivationMethod EMAIL = new ActivationMethod("email");

    private final String name;

    ValidationCodeMethod(String name) {
        this.name = name;
    }

    /** The method's name in requests. */
    public final String getName() {
        return name;
    }

    /** A method read back from an intent is the constant of its name. */
    protected final Object readResolve() {
        return name.equals(SMS.getName()) ? SMS : name.equals(CALL.getName()) ? CALL : EMAIL;
    }

    @Override
    public final String toString() {
        return name;
    }
}
