package com.teltelin.comm.registration;

/**
 * A validation code method as the registration screens name it (SMS, CALL).
 */
public class RegistrationMethod extends ValidationCodeMethod {
    RegistrationMethod(String name) {
        super(name);
    }
}
