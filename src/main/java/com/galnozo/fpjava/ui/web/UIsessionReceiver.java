package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.ui.UIsession;

/**
 * Implemented by appsplets in web version that need a reference to the session
 */
public interface UIsessionReceiver { public void setSession(UIsession thisSession); }
