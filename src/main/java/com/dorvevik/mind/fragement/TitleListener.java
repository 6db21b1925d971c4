package com.dorvevik.mind.fragement;

/**
 * Implemented by the host of GiftTopicFragment: told the topic's title once it is loaded.
 */
public interface TitleListener {

    void updateTitle(String title);
}
