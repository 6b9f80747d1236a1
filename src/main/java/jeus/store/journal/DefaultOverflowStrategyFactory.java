/*
 * Returns fresh instances of three overflow strategies in a fixed order: search empty, then new
 * log file, then merge.
 */
package jeus.store.journal;

public class DefaultOverflowStrategyFactory extends OverflowStrategyFactory {
    @Override
    public OverflowStrategy[] createOverflowStrategies() {
        return new OverflowStrategy[]{
                new SearchEmptyOverflowStrategy(),
                new NewLogFileOverflowStrategy(),
                new MergeOverflowStrategy()
        };
    }
}
