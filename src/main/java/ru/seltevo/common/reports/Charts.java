/*
 * Builds JFreeChart charts styled for reports, with transparent chart and plot backgrounds,
 * smaller legend and tick fonts, and a default colour and stroke sequence when the caller passes
 * no drawing supplier. createTimeSeriesChart sets up a plot with a date axis and a number axis and
 * hands it to createChart, which applies the renderer and the shared styling. createPieChart
 * styles a pie chart built by the chart factory.
 */
package ru.seltevo.common.reports;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYDataset;

public class Charts {

	/**
	 * Fully transparent black with alpha 0, used so charts show the report background through
	 * them.
	 */
	protected static final Color TRANSPARENT_PAINT = new Color(0,0,0,0);
	
	protected static Color[] DEFAULT_PAINT_SEQUENCE = new Color[] { new Color(191, 72, 0), new Color(97, 138, 185), new Color(0, 92, 186), new Color(189, 142, 0)};

	protected static Stroke[] DEFAULT_STROKE_SEQUENCE = new Stroke[] { new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL)};
	
	/**
	 * Null arguments fall back to an eight-colour palette and the single default stroke. Outline
	 * paints, outline strokes and shapes always come from the library defaults.
	 */
	public static DrawingSupplier getDrawingSupplier(Color[] colorSequence, Stroke[] strokeSequence) {
		if (colorSequence == null) {
			colorSequence = new Color[]{new Color( 97, 138, 185),
					                    new Color(191, 72,   0),
					                    new Color( 16, 150,  24),
					                    new Color(255, 153,   0),
					                    new Color(153,   0, 153),
					                    new Color(  0, 153, 198),
					                    new Color(127,   0,   0),
					                    new Color(236,  25, 122)};
		}
		if (strokeSequence == null) {
			strokeSequence = DEFAULT_STROKE_SEQUENCE;
		}
		return new DefaultDrawingSupplier(colorSequence,
                                          DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                          strokeSequence,
                                          DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                          DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
	}
    
	/**
	 * Replaces any renderer already on the plot and installs the drawing supplier before the chart
	 * is created. The legend can be restyled because the single-argument JFreeChart constructor
	 * creates one.
	 */
	public static JFreeChart createChart(final XYPlot plot, final XYItemRenderer renderer, DrawingSupplier drawingSupplier) {
        plot.setRenderer(renderer);
        if (drawingSupplier == null) {
        	drawingSupplier = getDrawingSupplier(null, null);
        }
		plot.setDrawingSupplier(drawingSupplier);
        JFreeChart chart = new JFreeChart(plot);
        chart.setBackgroundPaint(TRANSPARENT_PAINT);
        plot.setOutlinePaint(TRANSPARENT_PAINT);
        plot.setBackgroundPaint(TRANSPARENT_PAINT);
        chart.getLegend().setItemFont(chart.getLegend().getItemFont().deriveFont(10f));
        int size = plot.getSeriesCount();
        for (int i = 0; i < size; i++) {
        }
        plot.setRangeCrosshairPaint(new Color(0, 0, 0));
        // Tick labels are shrunk to 9 points and axis lines drawn in black.
        plot.getDomainAxis().setTickLabelFont(plot.getDomainAxis().getTickLabelFont().deriveFont(9f));
        plot.getDomainAxis().setAxisLinePaint(new Color(0, 0, 0));
        plot.getRangeAxis().setTickLabelFont(plot.getDomainAxis().getTickLabelFont().deriveFont(9f));
        plot.getRangeAxis().setAxisLinePaint(new Color(0, 0, 0));
		return chart;
	}

	public static JFreeChart createTimeSeriesChart(final XYItemRenderer renderer, final XYDataset dataset) {
		// Passes no drawing supplier, so createChart applies the default palette.
		return createTimeSeriesChart(renderer, dataset, null);
	}
	
	public static JFreeChart createTimeSeriesChart(final XYItemRenderer renderer, final XYDataset dataset, DrawingSupplier drawingSupplier) {
        ValueAxis timeAxis = new DateAxis();
        // Leaves two percent of the time range empty at each end of the domain axis.
        timeAxis.setLowerMargin(0.02);
        timeAxis.setUpperMargin(0.02);
        NumberAxis valueAxis = new NumberAxis();
        // Lets the value axis fit the data range instead of always stretching down to zero.
        valueAxis.setAutoRangeIncludesZero(false);

        // The plot is made without a renderer; createChart installs the caller's renderer.
        XYPlot plot = new XYPlot(dataset, timeAxis, valueAxis, null);
        return createChart(plot, renderer, drawingSupplier);
    }

	public static JFreeChart createPieChart(final DefaultPieDataset dataset, DrawingSupplier drawingSupplier) {
		// No title, with a legend and tooltips but no URLs.
		JFreeChart chart = ChartFactory.createPieChart(null, dataset, true, true, false);
		PiePlot plot = (PiePlot)chart.getPlot();
		plot.setLabelFont(new Font("SansSerif", Font.PLAIN, 9));
		// Message shown instead of the pie when the dataset has nothing to draw.
		plot.setNoDataMessage("Нет данных");
		// Non-circular lets the pie stretch to the plot's proportions instead of staying round.
		plot.setCircular(false);
		plot.setLabelGap(0.02D);
		chart.setBackgroundPaint(TRANSPARENT_PAINT);
        plot.setOutlinePaint(TRANSPARENT_PAINT);
        plot.setBackgroundPaint(TRANSPARENT_PAINT);
        if (drawingSupplier == null) {
        	drawingSupplier = getDrawingSupplier(null, null);
        }
		plot.setDrawingSupplier(drawingSupplier);
		plot.setShadowPaint(null);
		// Sections with null or zero values are left out, so they get no slice and no label.
		plot.setIgnoreNullValues(true);
		plot.setIgnoreZeroValues(true);
		chart.getLegend().setItemFont(chart.getLegend().getItemFont().deriveFont(10f));
		return chart;
	}

}
