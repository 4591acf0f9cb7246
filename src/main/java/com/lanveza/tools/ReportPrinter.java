/*
 * Prints one sensor, or a Vector of sensors, on a single page: an icon, the address in hex and
 * decimal, the profile and the description. The constructor stores the target in a static field,
 * reads two text colors from the language table and shows the print dialog. If the dialog is
 * accepted, it prints through ReportPage, whose print method reads that static target and those
 * colors while the job runs.
 */
package com.lanveza.tools;

import com.lanveza.gui.AirScan;
import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Sensor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Properties;
import java.util.Vector;

public final class ReportPrinter {

    private static Color color1, color2;
    /**
     * Captured once when the class loads, so a later language switch does not change the colors
     * read here.
     */
    private static Properties settings = AppSettings.getLanguageProperties();
    private static Object target;

    public ReportPrinter(final Object target) {

	ReportPrinter.target = target;

	try {
	    // A missing key makes parseInt receive null and throw NumberFormatException. Any absent or
	    // malformed component therefore falls back to the default color.
	    color1 = new Color(Integer.parseInt(settings.getProperty("PrintClass.Color1.R")), Integer.parseInt(settings.getProperty("PrintClass.Color1.G")), Integer
		    .parseInt(settings.getProperty("PrintClass.Color1.B")));
	} catch (Exception ex) {
	    color1 = Color.GREEN;
	}

	try {
	    color2 = new Color(Integer.parseInt(settings.getProperty("PrintClass.Color2.R")), Integer.parseInt(settings.getProperty("PrintClass.Color2.G")), Integer
		    .parseInt(settings.getProperty("PrintClass.Color2.B")));
	} catch (Exception ex) {
	    color2 = Color.BLUE;
	}

	final PrinterJob pj = PrinterJob.getPrinterJob();

	// A cancelled dialog returns before anything is printed.
	if (!pj.printDialog()) {
	    return;
	}

	pj.setPrintable(new ReportPage());

	try {
	    pj.print();
	} catch (PrinterException pe) {
	    // Print failures are shown in the application's info output rather than thrown.
	    AirScan.appendInfo(pe.getMessage(), 8, AirScan.getColor("mes.output.errorMessage"), false);
	}
    }

    /**
     * Draws whatever the static target holds, using the static colors.
     */
    static final class ReportPage implements Printable {

	private static Font titleFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 15);
	private static Font headerFont = new Font("SansSerif", Font.BOLD, 10);
	private static Font smallBoldFont = new Font("SansSerif", Font.BOLD, 8);
	private static Font bodyFont = new Font("SansSerif", Font.BOLD | Font.ITALIC, 6);

	/**
	 * Method implementation for the <code>Printable</code> interface. <br>
	 * Implementation of the drawing routines.
	 */
	@Override
	public final int print(final Graphics g, final PageFormat pf, int pageIndex) {

	    // Reports page 0 only. The content drawn does not depend on pageIndex.
	    if (pageIndex >= 1) {
		return Printable.NO_SUCH_PAGE;
	    }

	    BufferedImage image = SensorIcons.getOemPrintIcon();

	    Graphics2D g2d = (Graphics2D) g;
	    // Shifts the origin to the printable area, so the coordinates below are offsets inside the
	    // page margins.
	    g2d.translate(pf.getImageableX(), pf.getImageableY());

	    // Any other target type prints an empty page 0.
	    if (target instanceof Sensor) {

		g2d.drawImage(image, 10, 10, null);

		final Sensor sensor = (Sensor) target;

		// Text starts 20 points to the right of the icon. With a 64-wide icon, the title sits at x
		// 84 on baseline 23.
		drawEntry(g2d, image.getWidth() + 20, 23, sensor);

	    } else if (target instanceof Vector) {

		Vector list = (Vector) target;

		int y = 10;

		for (int i = 0; i < list.size(); i++) {

		    g2d.drawImage(image, 10, y, null);

		    // Each next entry starts 50 below the last line of the previous one. An entry with
		    // only the title, decimal and profile lines that starts at y 10 returns 63, so the
		    // next entry starts at 113. All entries go on page 0.
		    y = drawEntry(g2d, image.getWidth() + 20, y + 13, (Sensor) list.get(i)) + 50;
		}

	    }

	    return Printable.PAGE_EXISTS;
	}

	/**
	 * Returns the baseline of the last line drawn, so the caller can stack entries.
	 */
	private static int drawEntry(final Graphics2D g2d, final int x, final int y, final Sensor sensor) {

	    int yPos = y, xPos = x;

	    g2d.setFont(titleFont);
	    g2d.setColor(color1);

	    g2d.drawString("ID: 0x" + Tools.toHexString(sensor.getAddress(), false), xPos, yPos);
	    yPos += 20;
	    g2d.setColor(color2);
	    g2d.drawString("dec: " + sensor.getAddress(), xPos, yPos);
	    g2d.setColor(color1);
	    yPos += 20;
	    g2d.setFont(headerFont);
	    // The profile is drawn at the left margin, and the name, if any, on the same baseline at
	    // x.
	    g2d.drawString("Profile:     " + sensor.getEepType(), 10, yPos);

	    if (sensor.getNameOrAddress() != null) {
		g2d.setColor(color2);
		g2d.drawString(sensor.getNameOrAddress(), x, yPos);
	    }

	    if (DeviceRegistry.getProfileDescription(sensor.getEepType()) != "") {
		g2d.setColor(color1);
		g2d.setFont(smallBoldFont);
		yPos += 15;
		g2d.drawString(DeviceRegistry.getProfileDescription(sensor.getEepType()), 10, yPos);
	    }

	    if (!sensor.getDescription().equals("")) {
		g2d.setColor(color2);
		g2d.setFont(bodyFont);
		yPos += 15;
		String desc = sensor.getDescription();

		while (desc.contains("\n")) {
		    g2d.drawString(desc.substring(0, desc.indexOf("\n")), 10, yPos);
		    yPos += 8;
		    desc = desc.substring(desc.indexOf("\n") + 1);
		}

		g2d.drawString(desc, 10, yPos);
	    }
	    return yPos;
	}
    }
}
