/*
 * Specializes the generic service-connection view model for NoteSounderService, adding nothing.
 */
package com.gartetec.tuner.soundnote;

import com.gartetec.mediaplayback.ServiceConnectionViewModel;

public class NoteSounderViewModel extends ServiceConnectionViewModel<NoteSounderService> {
}
