package Visualisation.Config;

import java.util.Properties;

import supplementary.HelpM;

/**
 * Visualisation configuration: settings of the four meters (meter_angle, min_lim, max_lim).
 * \nA missing file gives empty properties, so the meters use the defaults in MySpeedGraph.
 */
public class VCFG {

    public static final Properties MY_SPEED_GRAPH_PROPERTIES = HelpM.properties_load_properties("properties/graph_speed.properties", false);
    public static final Properties MY_RAM_PRESSURE_GRAPH_PROPERTIES = HelpM.properties_load_properties("properties/graph_ram_pressure.properties", false);
    public static final Properties MY_GREASE_INTERN_PROPERTIES = HelpM.properties_load_properties("properties/graph_grease_intern.properties", false);
    public static final Properties MY_GREASE_EXTERN_PROPERTIES = HelpM.properties_load_properties("properties/graph_grease_extern.properties", false);

}
