package com.renvora.collector;

import com.codahale.metrics.health.HealthCheck;
import com.typesafe.config.Config;

import java.util.Properties;

import org.slf4j.Logger;

/**
 * The annotation processor requires every implementation to be annotated with CollectorExtension.
 */
public interface Collector {

    void setLogger(Logger logger);

    /**
     * Do a short health check.
     *
     * @return the results of the health check
     */
    HealthCheck.Result checkHealth() throws Exception;

    void configure(Config collectorConfig) throws Exception;

    void start(String instanceName, Properties properties) throws Exception;

    void stop() throws Exception;

    /**
     * Results are pushed to updateSink rather than returned.
     */
    void collect(CollectorSink updateSink) throws Exception;
}
