/*
 * Supplies the AdCallback that receives ad events for its holder.
 */
package com.norvarel.game.words.ad;

public interface AdListenerProvider {
    AdCallback getAdListener();
}
