package Visualisation.ComponentsA;

import Interfaces.Switchable;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * ChartPanel of the meters; knows the graph (Switchable) it shows.
 */
public class ChartPanelM extends ChartPanel {

    private final Switchable owner;

    public ChartPanelM(JFreeChart chart, Switchable owner) {
        super(chart);
        this.owner = owner;
    }

}
