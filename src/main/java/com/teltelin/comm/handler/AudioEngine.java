package com.teltelin.comm.handler;

/**
 * The audio engine a CommManager holds while a call runs.
 */
interface AudioEngine {
}
