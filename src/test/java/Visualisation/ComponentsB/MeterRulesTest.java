package Visualisation.ComponentsB;

import static org.junit.jupiter.api.Assertions.*;

import Visualisation.ComponentsA.ChartPanelM;

import java.util.Properties;

import org.jfree.chart.plot.MeterPlot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import supplementary.GP;
import supplementary.HelpM;

// Scaling per company and line, and the upper limit growing past the largest value (settings in properties/graph_*.properties); maps that arrive together
class MeterRulesTest {
	final int line_id = HelpM.LINE_ID_CLIENT_SIDE;

	@AfterEach
	void restoreLine() {
		HelpM.setClientSideLineID(line_id);
	}

	// feeds the value like the Consumer does (once in a while) until the meter shows it
	static MeterPlot show(MySpeedGraph graph, String value, double expected) throws Exception {
		MeterPlot plot = (MeterPlot) ((ChartPanelM) graph.getGraph()).getChart().getPlot();
		Properties map = new Properties();
		map.setProperty(graph.getPropertyNameOfValue(), value);
		for (int i = 0; i < 50 && plot.getDataset().getValue().doubleValue() != expected; i++) {
			graph.go(map);
			Thread.sleep(100);
		}
		assertEquals(expected, plot.getDataset().getValue().doubleValue());
		return plot;
	}

	@Test
	void scalingPerLineAndLimitGrowth() throws Exception {
		assertEquals("compounds", GP.MAIN_PROPERTIES.getProperty("company_name"));
		HelpM.setClientSideLineID(2); // line 20: speed in 1/10 rpm
		MySpeedGraph speed = new MySpeedGraph("Speed", null, null);
		assertEquals(60, show(speed, "450", 45).getRange().getUpperBound());
		assertEquals(80, show(speed, "704", 70.4).getRange().getUpperBound());

		HelpM.setClientSideLineID(1); // line 10: speed as is, pressure in 1/100 bar, limit grows by 1
		MySpeedGraph speed_10 = new MySpeedGraph("Speed", null, null);
		assertEquals(60, show(speed_10, "45", 45).getRange().getUpperBound());
		MyRamPressureGraph pressure = new MyRamPressureGraph("Ram pressure", null, null);
		assertEquals(13, show(pressure, "1250", 12.5).getRange().getUpperBound());
		MyGreaseInternGraph grease = new MyGreaseInternGraph("Grease intern", null, null);
		assertEquals(100, show(grease, "55", 55).getRange().getUpperBound());
		stop(speed, speed_10, pressure, grease);
	}

	// maps that arrive before the worker wakes: the newest is shown and none stays behind in the buffer
	@Test
	void mapsArrivingTogetherLeaveNoBacklog() throws Exception {
		HelpM.setClientSideLineID(1); // line 10: speed as is
		MySpeedGraph speed = new MySpeedGraph("Speed", null, null);
		MeterPlot plot = (MeterPlot) ((ChartPanelM) speed.getGraph()).getChart().getPlot();
		synchronized (speed) { // the worker takes none before all three are in
			for (String value : new String[]{"11", "22", "33"}) {
				Properties map = new Properties();
				map.setProperty(speed.getPropertyNameOfValue(), value);
				speed.go(map);
			}
		}
		for (int i = 0; i < 50 && plot.getDataset().getValue().doubleValue() != 33; i++) Thread.sleep(100);
		assertEquals(33, plot.getDataset().getValue().doubleValue());
		synchronized (speed) {
			assertEquals(0, speed.BUFFER.size());
		}
		stop(speed);
	}

	static void stop(MySpeedGraph... graphs) {
		for (MySpeedGraph g : graphs) g.stop();
	}
}
