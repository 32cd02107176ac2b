/*
 * Shows the mixer ram pressure, read from the rampressure_mixer key, on a dark red dial in bar. It
 * follows the MySpeedGraph pipeline, but it enlarges the value font before the chart is built and
 * grows the upper limit by only 1.
 */
package Visualisation.ComponentsB;

import Visualisation.Config.VCFG;

import java.awt.Color;
import java.awt.Font;

import org.jfree.data.Range;

import supplementary.HelpM;

/**
 * Meter graph showing the ram pressure of the mixer
 */
public class MyRamPressureGraph extends MySpeedGraph{
    
    
    public MyRamPressureGraph(String title, Color modul_color, Font title_font) {
        super(title, modul_color, title_font);
        init();
    }
    
    private void init(){
        defineProperties();
        defineHeadVariables();
        // This must run before buildGraph, because adjustApereance applies VALUE_FONT to the plot
        // while the chart is being built.
        additionalAdjusting();
        buildGraph();
        startThread("MyRamPressureGraph-Thr");
    }
    
    
    @Override
    protected void go(double value){
        double val = value/SCALING_COEFF;
        dataset.setValue(val);
        if(val > MAX_LIM){
            MAX_LIM = (int)val + 1;
            adjustApereance();
        }
    }

    
    @Override
    protected void defineProperties(){
        graph_props = VCFG.MY_RAM_PRESSURE_GRAPH_PROPERTIES;
    }
    
    @Override
    protected void defineScalingCoeff(){
        int line_nr_id = HelpM.Get_Line_Nr_By_LineID();
        // Readings for the two line numbers checked here, and for the second company, are divided
        // by 100; any other company uses 1.
        if (COMPANY_NAME.equals("compounds")){
            if(line_nr_id == 10){
                SCALING_COEFF = 100;
            }else if(line_nr_id == 20){
                SCALING_COEFF = 100;
            }
        }else if(COMPANY_NAME.equals("federalmogul")){
            SCALING_COEFF = 100;
        }else{
            SCALING_COEFF = 1;
        }
    }
    
     private void additionalAdjusting() {
        VALUE_FONT = new Font("SansSerif", Font.BOLD, MAIN_VALUE_FONT_SIZE);
    }
    
    
    
    
    @Override
    protected void adjustApereance(){
        plot.setRange(new Range(MIN_LIM, MAX_LIM));
        plot.setDialBackgroundPaint(new Color(104,0,0));
        plot.setNeedlePaint(Color.WHITE);
        plot.setValuePaint(Color.YELLOW);
        plot.setUnits("Bar");
        plot.setValueFont(VALUE_FONT);
        plot.setTickPaint(Color.YELLOW);
        plot.setMeterAngle(METER_ANGLE);
        plot.setTickSize(1.0);
        chart.setBackgroundPaint(CHART_PLOT_COLOR);
    }
    
    
    @Override
    public String getPropertyNameOfValue() {
        return "rampressure_mixer";
    }
    
    @Override
    public String getCreateMethodName(){
        return "createPressureGraph";
    }
    
}
