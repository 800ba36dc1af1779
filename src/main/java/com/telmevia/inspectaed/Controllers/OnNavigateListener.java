/*
 * Receives a target screen plus the transition direction for moving there.
 */
package com.telmevia.inspectaed.Controllers;

import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.TransitionDirection;

public interface OnNavigateListener {

    void onNavigate(Screens screen, TransitionDirection transition);
}
