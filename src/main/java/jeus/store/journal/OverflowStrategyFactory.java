/*
 * Builds the store's overflow strategies by loading the factory class named in the store config
 * through its no-argument constructor, or DefaultOverflowStrategyFactory when none is set. The
 * subclass supplies the array, and a null array becomes an empty one. Each strategy gets init with
 * the store, in array order, before the array is returned. Reflection failures are wrapped in
 * JournalStoreException, and the method is synchronized on the class.
 */
package jeus.store.journal;

public abstract class OverflowStrategyFactory {

    public static synchronized OverflowStrategy[] createOverflowStrategies(JournalStore journalStore)
            throws JournalStoreException {
        String factoryName = ((JournalStoreConfig) journalStore.getConfig()).getOverflowStrategyFactory();
        if (factoryName == null) {
            factoryName = "jeus.store.journal.DefaultOverflowStrategyFactory";
        }
        try {
            OverflowStrategyFactory factory = (OverflowStrategyFactory) Class.forName(factoryName).newInstance();
            OverflowStrategy[] strategies = factory.createOverflowStrategies();

            if (strategies == null) {
                return new OverflowStrategy[0];
            }
            for (OverflowStrategy strategy : strategies) {
                strategy.init(journalStore);
            }
            return strategies;
        } catch (InstantiationException e) {
            throw new JournalStoreException(e);
        } catch (IllegalAccessException e) {
            throw new JournalStoreException(e);
        } catch (ClassNotFoundException e) {
            throw new JournalStoreException(e);
        }
    }

    public abstract OverflowStrategy[] createOverflowStrategies();
}
