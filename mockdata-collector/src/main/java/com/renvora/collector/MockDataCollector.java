package com.renvora.collector;

import com.codahale.metrics.health.HealthCheck;
import com.renvora.annotation.CollectorExtension;
import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.slf4j.Logger;

/**
 * Reminder:  Collectors must be annotated with the following metadata:
 * <ol>
 *     <li>A unique name.
 *     <li>A provider (somewhat arbitrary, this is meant as an indication of "who" created/runs the collector
 *     <li>A default collection interval in seconds.
 *     <li>A description.
 * </ol>
 *
 * For demo/test purposes, this example is just going to generate some random data.
 */
@CollectorExtension(name = "MockData", provider = "RenvoRa", description = "Collector of Mock Data", defaultCollectionIntervalSeconds = 60)
public class MockDataCollector implements com.renvora.collector.Collector {
       /**
        * One Random is shared by every helper below and by all collector instances.
        */
       private static final Random random = new Random();

    /**
     * Always returns at least 1, so every loop in start runs at least once and randomString gets a
     * positive length.
     */
    private static int randomNumberAround(int mean) {
        // generates a random number around the input mean
        double standardDeviation = mean / 3.0;

        // For mean 10 the spread is 10 / 3.0 ≈ 3.33. A Gaussian draw of 0.9 gives round(3.0) + 10
        // = 13. A draw of -4 gives -13 + 10 = -3, which the next line lifts to 1. The 3.0 keeps
        // the spread from truncating to 0 for small means such as 2.
        int result = (int)Math.round(standardDeviation * random.nextGaussian()) + mean;

        return result > 0 ? result : 1;
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits below.
     */
    private static String randomString(int length){
        final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

        StringBuilder result = new StringBuilder(length);

        for ( int i = 0; i < length; i++ ){
            result.append(chars.charAt(random.nextInt(chars.length())));
        }

        return result.toString();
    }

    private static String randomCountry(){
        return randomString(randomNumberAround(10));
    }

    private static String randomPostalCode(){
        return randomString(randomNumberAround(5));
    }

    private static String randomIpAddress(){
        // nextInt(256) yields 0 to 255 inclusive, so each octet is a valid dotted-quad value.
        return random.nextInt(256) + "." + random.nextInt(256) + "." + random.nextInt(256) + "." + random.nextInt(256);
    }

    private final List<Datacenter> datacenters = new ArrayList<>();
    private final List<PhysicalMachine> machines = new ArrayList<>();

    // Set through setLogger
    private Logger logger;

    /**
     * collect dereferences the logger, so this must be called before collect.
     */
    @Override
    public void setLogger(Logger logger) { this.logger = logger;    }

    // This example always reports a healthy state
    @Override
    public HealthCheck.Result checkHealth() throws Exception {
        return HealthCheck.Result.healthy();
    }

    // configure and stop are left empty - they serve as examples as to where additional setup code can be put
    @Override
    public void configure(Config config) throws Exception {
        // Here is where you do general setup required for your collector - test & set up external connections, etc.
        // This should NOT include the actual collection logic - this is just general setup for all operations
    }

    @Override
    public void start(String instanceId, Properties instanceProperties) throws Exception {
        // Builds the random datacenters, machines and network cards that collect reports on
        long datacenterCount = randomNumberAround(10);

        for (int dcNumber = 0; dcNumber < datacenterCount; dcNumber++) {
            // Datacenter ids are the loop index as a string. The same string is later passed to
            // each machine as its datacenterId.
            Datacenter datacenter = new Datacenter( Integer.toString(dcNumber), "Datacenter " + dcNumber);
            datacenter.setCountry(randomCountry());
            datacenter.setPostalCode(randomPostalCode());
            datacenter.setExternalIpAddress(randomIpAddress());

            datacenters.add(datacenter);

            int machineCount = randomNumberAround(100);

            for (int machineNum = 0; machineNum < machineCount; machineNum++) {
                // Machine numbering restarts at 0 in every datacenter, so a machine id alone
                // repeats across datacenters.
                PhysicalMachine machine = new PhysicalMachine(Integer.toString(machineNum), Integer.toString(dcNumber), "Machine " + machineNum);

                // Add relations between the datacenter and its machines
                datacenter.addRelation(RelationType.Contains, machine);

                machines.add(machine);

                int nicCount = randomNumberAround(2);

                for(int nicNum = 0; nicNum < nicCount; nicNum++){
                    PhysicalNetworkCard nic = new PhysicalNetworkCard("Nic " + nicNum);

                    machine.addComponent(nic);
                }
            }
        }
    }

    @Override
    public void stop() throws Exception {
        // again this is where you put shutdown code for your collector.
    }

    // Here is where the collection logic goes.
    @Override
    public void collect(CollectorSink sink) throws Exception {
        // Logging can be useful here for anything you want to track
        int i = 0;
        logger.info(this + " " + logger + " " + i );

        // Metrics accumulate across collect calls. Each call adds a value in [0, 1) to each total,
        // with a null total counted as 0.
        for(Datacenter dc : datacenters){
            // Let's increase the datacenter's metrics and export it.
            dc.setDataIngress((dc.getDataIngress() == null ? 0 : dc.getDataIngress()) + Math.abs(random.nextDouble()));
            dc.setDataEgress((dc.getDataEgress() == null ? 0 : dc.getDataEgress()) + Math.abs(random.nextDouble()));

            sink.sendUpdate(dc);
        }

        // Machines carry no metrics here, so they are sent unchanged on every cycle.
        for(PhysicalMachine pm : machines){
            sink.sendUpdate(pm);
        }
    }
}
