/*
 * Adapts an SDK collector to the collection engine's Collector base class by forwarding configure,
 * onInitialize, collect, onStop and check to one SDK collector instance. That instance is created
 * on first use from the plugin registry, looked up by this adapter's name. During collect, each
 * object the SDK collector reports is turned into ObjectDetails by a per-class mapper. It is then
 * sent to the engine sink as an update or a delete, stamped with the current collection time.
 */
package com.renvora.collector.hidden;

import com.codahale.metrics.health.HealthCheck;
import com.renvora.collectionengine.common.CollectInfo;
import com.renvora.collectionengine.common.Collector;
import com.renvora.collector.CollectedObject;
import com.renvora.collector.CollectorSink;
import com.renvora.model.ObjectDetails;
import com.renvora.model.plugin.api.MonitoredInstance;
import com.typesafe.config.Config;

import org.slf4j.Logger;

public class CollectorInterop extends Collector {

    /**
     * Created lazily with double-checked locking. volatile makes the published instance visible to
     * every thread that reads it afterwards.
     */
    private volatile com.renvora.collector.Collector collector;

    private volatile ShadowMapperProvider mapperProvider;

    private Logger logger;

    private com.renvora.collector.Collector getCollector() {
        com.renvora.collector.Collector result = this.collector;
        if (result == null) {
            synchronized (this) {
                result = this.collector;
                if (result == null) {
                    // getName must equal a name registered by some CollectorPlugin constructor, or
                    // this call throws RuntimeException.
                    result = CollectorPlugin.getCollectorForPluginName(getName());
                    this.collector = result;
                }
            }
        }
        return result;
    }

    private ShadowMapperProvider getMapperProvider() {
        ShadowMapperProvider mapperProviderLocal = mapperProvider;
        if (mapperProviderLocal == null) {
            synchronized (this) {
                mapperProviderLocal = mapperProvider;
                if (mapperProviderLocal == null) {
                    // The adapter name doubles as the source name written into every metric the
                    // mappers build.
                    mapperProviderLocal = new ShadowMapperProvider(getName());
                    mapperProvider = mapperProviderLocal;
                }
            }
        }
        return mapperProviderLocal;
    }

    private ObjectDetails getObjectDetailsFor(CollectedObject obj, long timestamp) {
        return getMapperProvider()
                .getMapperForObject(obj)
                .extractObjectDetails(obj, timestamp);
    }

    private Logger getLogger() {
        if (this.logger == null) {
            // The logger is named after the SDK collector's class, so the first call also creates
            // the collector.
            this.logger = getLogger(getCollector().getClass());
        }
        return this.logger;
    }

    @Override
    public void configure(Config config) throws Exception {
        // The logger is handed over before configure runs, so the collector can already log while
        // it reads its configuration.
        getCollector().setLogger(getLogger());
        getCollector().configure(config);
    }

    @Override
    public void onInitialize(MonitoredInstance monitoredInstance) {
        try {
            getCollector().start(monitoredInstance.getInstanceId(), monitoredInstance.getProperties());
        } catch (Exception ex) {
            // Checked exceptions from start are rethrown unchecked, because onInitialize declares
            // none.
            throw new RuntimeException("Error while starting collector", ex);
        }
    }

    @Override
    public void collect(CollectInfo ci) throws Exception {
        // The SDK collector calls this sink for each object. The collection time is read from ci
        // on every call.
        CollectorSink sdkSink = (obj, operation) -> {
            long collectionTime = ci.getCurrentCollectionTime();
            ObjectDetails object = getObjectDetailsFor(obj, collectionTime);
            switch (operation) {
                case Delete:
                    getSink().sendDelete(object, collectionTime);
                    break;
                case Update:
                    getSink().sendUpdate(object, collectionTime);
                    break;
                // Operations other than Delete and Update are dropped without being sent.
                default:
                    break;
            }
        };
        getCollector().collect(sdkSink);
    }

    @Override
    public void onStop() {
        try {
            getCollector().stop();
        } catch (Exception ex) {
            throw new RuntimeException("Error while stopping collector", ex);
        }
    }

    @Override
    protected HealthCheck.Result check() throws Exception {
        return getCollector().checkHealth();
    }
}
