/*
 * Holds a JournalStoreConfig reference that subclasses read directly and that setConfig can
 * replace at any time.
 */
package jeus.store.journal;

class Configurable {

    protected JournalStoreConfig config;

    public Configurable(JournalStoreConfig config) {
        this.config = config;
    }

    public JournalStoreConfig getConfig() {
        return config;
    }

    public void setConfig(JournalStoreConfig config) {
        this.config = config;
    }
}
