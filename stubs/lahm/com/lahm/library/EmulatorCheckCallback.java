// Stand-in for com.lahm.library (EasyProtector): told what gave an emulator away.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
