package com.teltelin.comm.registration;

/**
 * How the server delivers the validation code of a registration. The screens pass the same
 * values as ActivationMethod and RegistrationMethod, so the values are of the most derived of the
 * three classes.
 */
public class ValidationCodeMethod {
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

    @Override
    public final String toString() {
        return name;
    }
}
