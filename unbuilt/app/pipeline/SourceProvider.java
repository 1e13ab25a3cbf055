package app.pipeline;

import app.sqlite.DataSource;

/**
 * Interface for providing a data source
 */
public interface SourceProvider {
    /**
     * Returns the data source
     * @return DataSource instance
     */
    DataSource getDataSource();
}
