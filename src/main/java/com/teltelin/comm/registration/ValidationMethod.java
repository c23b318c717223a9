package com.teltelin.comm.registration;

/**
 * The validation code method a validation screen was opened for.
 */
public final class ValidationMethod extends ValidationCodeMethod {
    ValidationMethod(String name) {
        super(name);
    }
}
