package Interfaces;

import java.awt.Component;
import java.util.Properties;

//A graph shown in the body of the client display, fed with signal maps
public interface PanelOneComponent extends Runnable {

    public void go(Properties signal_map);

    public Component getGraph();

    public String getTitle();

    public String getPropertyNameOfValue();
}
