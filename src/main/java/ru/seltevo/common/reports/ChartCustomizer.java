/*
 * Provides JasperReports chart customizers that adjust the JFreeChart XY plot behind a report
 * chart. Each one reaches the plot through getXYPlot, so it assumes the chart's plot is an XYPlot.
 * The customizers that swap renderers carry the old renderer's URL generator over to the new one.
 */
package ru.seltevo.common.reports;

import java.awt.BasicStroke;

import net.sf.jasperreports.charts.JRChart;
import net.sf.jasperreports.charts.JRChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer2;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;

public abstract class ChartCustomizer {

    public abstract void customize(JFreeChart chart);

	/**
	 * Adapts the JasperReports callback, which also passes the report chart, to the
	 * single-argument customize.
	 */
	private static abstract class AbstractJRChartCustomizer extends ChartCustomizer implements JRChartCustomizer {
        public void customize(JFreeChart jfreechart, JRChart jrchart) {
            customize(jfreechart);
        }
	}
	
    /**
     * Copies the URL generator before replacing the renderer, so item links set up on the old
     * renderer are kept.
     */
    public static class Bar extends AbstractJRChartCustomizer {
    	public void customize(JFreeChart jfreechart) {
            XYBarRenderer renderer = new XYBarRenderer();
            renderer.setURLGenerator(jfreechart.getXYPlot().getRenderer().getURLGenerator());
			jfreechart.getXYPlot().setRenderer(renderer);
    	}
    }

    /**
     * Keeps the existing renderer and gives every series index counted on the plot a stroke of
     * width 2.
     */
    public static class Bold extends AbstractJRChartCustomizer {
    	public void customize(JFreeChart jfreechart) {
    		XYItemRenderer renderer = jfreechart.getXYPlot().getRenderer();
    		int size = jfreechart.getXYPlot().getSeriesCount();
			for (int i=0;i<size;i++) {
				renderer.setSeriesStroke(i, new BasicStroke(2f));
			}
    	}
    }

    public static class Step extends AbstractJRChartCustomizer {
    	public void customize(JFreeChart jfreechart) {
            XYStepRenderer renderer = new XYStepRenderer();
            renderer.setURLGenerator(jfreechart.getXYPlot().getRenderer().getURLGenerator());
			jfreechart.getXYPlot().setRenderer(renderer);
    	}
    }

    public static class Area extends AbstractJRChartCustomizer {
    	public void customize(JFreeChart jfreechart) {
            // AREA mode fills the region under each series.
            XYAreaRenderer renderer = new XYAreaRenderer(XYAreaRenderer.AREA);
            renderer.setURLGenerator(jfreechart.getXYPlot().getRenderer().getURLGenerator());
			jfreechart.getXYPlot().setRenderer(renderer);
    	}
    }

    public static class Area2 extends AbstractJRChartCustomizer {
    	public void customize(JFreeChart jfreechart) {
            // Replaces the renderer with the second area renderer, again keeping the URL
            // generator.
            XYAreaRenderer2 renderer = new XYAreaRenderer2();
            renderer.setURLGenerator(jfreechart.getXYPlot().getRenderer().getURLGenerator());
			jfreechart.getXYPlot().setRenderer(renderer);
    	}
    }

}
