/*
 * Shows the mixer speed from the speed_mixer key of incoming signal maps on a meter dial, and
 * serves as the base for the other meter graphs. Producers call go(Properties), which appends to
 * BUFFER under the object's lock and wakes the worker thread. The worker takes the newest map,
 * drops older ones, parses the value and passes it to go(double), which scales it and updates the
 * dataset. Subclasses change the property set, scaling coefficient, value key and dial look by
 * overriding the protected hooks.
 */
package Visualisation.ComponentsB;

import Interfaces.PanelOneComponent;
import Interfaces.Switchable;

import Visualisation.ComponentsA.ChartPanelM;
import Visualisation.Config.VCFG;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

import supplementary.GP;
import supplementary.HelpM;

/**
 * Meter graph showing the mixer speed.
 * \nIncoming signal maps are buffered and the latest value is shown by a worker thread;
 * \nthe upper limit grows when a value exceeds it.
 */
public class MySpeedGraph implements PanelOneComponent, Switchable{
    //CompanySettings
    protected final String COMPANY_NAME = GP.MAIN_PROPERTIES.getProperty("company_name");
    protected static final String CREATE_METHOD_NAME = "createSpeedGraph";
    //Graphic Components
    protected DefaultValueDataset dataset = null;
    protected MeterPlot plot = null;
    protected JFreeChart chart = null;
    private ChartPanelM mypan = null;
    //GraphProperties    
    protected int MIN_LIM =  0;
    protected int MAX_LIM = 0;
    protected int METER_ANGLE = 0;
    protected Color CHART_PLOT_COLOR = new Color(240,240,240); //Default background color
    protected String TITLE = "";
    protected int MAIN_VALUE_FONT_SIZE = 28; //Размер шрифта основного значения внутри спидометра
    protected Font TITLE_FONT = JFreeChart.DEFAULT_TITLE_FONT;
    protected Font VALUE_FONT = new Font("SansSerif", Font.BOLD, MAIN_VALUE_FONT_SIZE);
    protected double SCALING_COEFF = 0;
    
    protected Properties graph_props;
    
    //DataBuffering
    protected boolean run = true;
    /**
     * Shared between producers and the worker thread; it is only touched inside code synchronized
     * on this.
     */
    protected LinkedList<Properties> BUFFER = new LinkedList<Properties>();
    
    
    public MySpeedGraph( String title, Color modul_color, Font title_font){
        if(modul_color != null){    CHART_PLOT_COLOR = modul_color;}
        if(title_font != null){     TITLE_FONT = title_font;}
        
        TITLE = title;
        // Subclasses run their own initialisation after setting up their properties
        if(this.getClass().getName().equals("Visualisation.ComponentsB.MySpeedGraph")){
            init();
        }
    }
    
        /**
         * Only reached for the exact base class. The property set must be chosen before the limits
         * are read, and the chart must exist before the worker can update it.
         */
        private void init(){
        defineProperties();
        defineHeadVariables();
        buildGraph();
        startThread("MySpeedGraph-Thr");
    }
    
    protected void defineProperties(){
        graph_props = VCFG.MY_SPEED_GRAPH_PROPERTIES;
    }
    
    /**
     * graph_props is cleared after reading, so this must follow defineProperties and run only
     * once. Missing keys fall back to a 180 degree arc and a 0 to 60 range.
     */
    protected void defineHeadVariables(){
        defineScalingCoeff(); //Set Scaling Coeff
        METER_ANGLE = Integer.parseInt(graph_props.getProperty("meter_angle", "180"));
        MIN_LIM =   Integer.parseInt(graph_props.getProperty("min_lim", "0"));
        MAX_LIM =   Integer.parseInt(graph_props.getProperty("max_lim", "60"));
        graph_props = null;
    }
    
    protected void defineScalingCoeff(){
        int line_nr_id = HelpM.Get_Line_Nr_By_LineID();
            if (COMPANY_NAME.equals("compounds")){
                if(line_nr_id == 10){
                    SCALING_COEFF = 1;
                }else if(line_nr_id == 20){
                    SCALING_COEFF = 10;
                }
            }else if(COMPANY_NAME.equals("federalmogul")){
                SCALING_COEFF = 10;
            }else{
                SCALING_COEFF = 1;
            }
    }
    
    protected final void startThread(String threadName){
        Thread thisThr = new Thread(this);
        thisThr.setName(threadName);
        thisThr.start();
    }
    
    protected void go(double value){
        // Example with a coefficient of 10: raw 650 gives 65, which exceeds the default limit of
        // 60, so MAX_LIM becomes 75 and the dial is redrawn. The limit never shrinks.
        double val = value/SCALING_COEFF;
        dataset.setValue(val);
        if(val > MAX_LIM){
            MAX_LIM = (int)val + 10;
            adjustApereance();
        }
    }


    
    
    //Override public methods
    @Override
    public synchronized void go(Properties signal_map){
        // notify wakes the worker blocked in run. The map is only queued here, so the caller never
        // waits for drawing.
        BUFFER.add(signal_map);
        notify();
    }
    
    @Override
    public String getOwnerClassName(){
        return this.getClass().getName();
    }
    
    @Override
    public Component getGraph(){
        return mypan;
    }
    
    protected final void buildGraph(){
        // The dial shows 0.0 until the first reading arrives. plot and chart must be assigned
        // before adjustApereance, which uses both.
        dataset = new DefaultValueDataset(0.0);
        plot = new MeterPlot(dataset);
        chart = new JFreeChart(TITLE, TITLE_FONT, plot, true);
        adjustApereance();
        chart.setBorderVisible(true);
        chart.setBorderPaint(Color.BLACK);
        mypan = new ChartPanelM(chart, this);
        System.out.println("pref_size = " + mypan.getPreferredSize().toString());
    }
    
    protected void adjustApereance(){
        plot.setRange(new Range(MIN_LIM, MAX_LIM));
        plot.setDialBackgroundPaint(Color.BLACK);
        plot.setNeedlePaint(Color.YELLOW);
        plot.setValuePaint(Color.WHITE);
        plot.setUnits("Rpm");
        plot.setValueFont(VALUE_FONT);
        plot.setTickPaint(Color.GREEN);
        plot.setMeterAngle(METER_ANGLE);
        plot.setTickSize(10.0);
        chart.setBackgroundPaint(CHART_PLOT_COLOR);
    }
    
    /**
     * Waking the worker lets it leave its wait even when the buffer is empty, so the loop ends.
     */
    public synchronized void stop(){
        run = false;
        notify();
    }
    
    @Override
    public void run() {
        while(run){
            Properties signal_map;
            synchronized(this){
                try {
                    // The loop re-checks its condition after each wakeup; an interrupt is logged
                    // and processing carries on.
                    while(run && BUFFER.isEmpty()){ wait(); }
                } catch (InterruptedException ex) {
                    Logger.getLogger(MySpeedGraph.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Only the newest map is kept and older ones are discarded, so a slow redraw never
                // builds a backlog. After stop with an empty buffer this yields null, which is
                // skipped.
                signal_map = BUFFER.pollLast();
                BUFFER.clear();
            }
            if(signal_map != null){
                
                // A missing key falls back to the string "0" before parsing.
                double value = HelpM.parseDouble(signal_map.getProperty(getPropertyNameOfValue(), "0"));
                go(value);
            }
        }
    }
    
    @Override
    public String getTitle(){
        return TITLE;
    }
    
    @Override
    public String getPropertyNameOfValue(){
        return "speed_mixer";
    }
    
    public double getCoeff() { return SCALING_COEFF;    }

    @Override
    public String getCreateMethodName() {
        return CREATE_METHOD_NAME;
    }
    
}
