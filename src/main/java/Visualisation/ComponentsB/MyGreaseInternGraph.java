/*
 * Displays the value read from the grease_intern key of each signal map on a yellow dial. From
 * MySpeedGraph it inherits the buffer, the worker thread that shows only the newest map, and the
 * rule that raises the upper limit to 10 past any larger value.
 */
package Visualisation.ComponentsB;

import Visualisation.Config.VCFG;

import java.awt.Color;
import java.awt.Font;

import org.jfree.data.Range;

import supplementary.HelpM;

/**
 * Meter graph showing the internal grease value
 */
public class MyGreaseInternGraph extends MySpeedGraph{
    
    
    public MyGreaseInternGraph(String title, Color modul_color, Font title_font) {
        super(title, modul_color, title_font);
        init();
    }
    
    private void init(){
        defineProperties();
        defineHeadVariables();
        buildGraph();
        startThread("MyGreaseInternGraph-Thr");
    }
    
    @Override
    protected void defineProperties(){
        graph_props = VCFG.MY_GREASE_INTERN_PROPERTIES;
    }
    
    @Override
    protected void defineScalingCoeff(){
        // Every branch that is reached sets 1, so readings reach the dial unscaled, unlike the
        // speed dial's factor of 10 on some lines.
        int line_nr_id = HelpM.Get_Line_Nr_By_LineID();
            if (COMPANY_NAME.equals("compounds")){
                if(line_nr_id == 10){
                    SCALING_COEFF = 1;
                }else if(line_nr_id == 20){
                    SCALING_COEFF = 1;
                }
            }else if(COMPANY_NAME.equals("federalmogul")){
                SCALING_COEFF = 1;                
            }else{
                SCALING_COEFF = 1;
            }
    }
    
    
    
    
    @Override
    public String getPropertyNameOfValue() {
        return "grease_intern";
    }
    
    @Override
    public String getCreateMethodName(){
        return "createGreaseInternGraph";
    }
    
    @Override
    protected void adjustApereance(){
        // This is also called from the inherited go when a value exceeds MAX_LIM, so the range is
        // rebuilt with the new upper limit while the colours stay the same.
        plot.setRange(new Range(MIN_LIM, MAX_LIM));
        plot.setDialBackgroundPaint(new Color(255, 241, 139));
        plot.setNeedlePaint(Color.RED);
        plot.setValuePaint(Color.BLACK);
        plot.setUnits("Units");
        plot.setValueFont(VALUE_FONT);
        plot.setTickPaint(Color.BLACK);
        plot.setMeterAngle(METER_ANGLE);
        chart.setBackgroundPaint(CHART_PLOT_COLOR);
    }
}
