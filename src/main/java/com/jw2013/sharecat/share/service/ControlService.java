/*
 * Accessibility service whose event and interrupt callbacks are both empty, so it receives events
 * without acting on them.
 */
package com.jw2013.sharecat.share.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class ControlService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }
}
