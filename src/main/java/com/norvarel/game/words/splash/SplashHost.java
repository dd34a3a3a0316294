/*
 * Lets a splash screen ask its host to hide the splash view.
 */
package com.norvarel.game.words.splash;

public interface SplashHost {
    void hideSplashView();
}
