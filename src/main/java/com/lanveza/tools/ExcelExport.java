package com.lanveza.tools;

import com.lanveza.radio.DeviceRegistry;
import com.lanveza.radio.Session2;
import com.lanveza.radio2.SensorMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Static helpers that write sensor messages to a one-sheet workbook. There is no header row, and
 * row 0 holds the first item. IOExceptions are printed, not thrown.
 */
public final class ExcelExport
{
	private static Properties properties = AppSettings.getLanguageProperties();

	
	/**
	 * A null filename opens a save dialog, and a cancelled dialog returns without creating any
	 * file.
	 */
	public static void exportEvents(Vector<SensorMessage> events, String filename)
    {
		try
        {
			FileOutputStream out;

			if (filename == null)
			{
				String chosen = chooseSaveFile();
				if (chosen == null)
				{
					return; // save dialog was cancelled
				}
				// The output file is opened, and so truncated, before any rows are built.
				out = new FileOutputStream(chosen);
			}
			else
			{
				out = new FileOutputStream(filename);
			}

        	// create a new workbook; it and the stream are closed also when a row or the write fails
        	try (out; Workbook wb = new XSSFWorkbook())
        	{

        	// create a new sheet
        	Sheet s = wb.createSheet(properties.getProperty("ExcelExport.SheetName"));

        	// declare a row object reference
        	Row r = null;
        	
        	// define date string format
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        	
        	// create some cell styles
        	CellStyle cellStyle = wb.createCellStyle();
        	// Fill style for the timestamp column.
        	cellStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        	cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        	
        	CellStyle redStyle = wb.createCellStyle();
    	    Font font = wb.createFont();
    	    font.setColor(IndexedColors.RED.getIndex());
    	    redStyle.setFont(font);

        	// column widths are given in 1/256 of a character
        	s.setColumnWidth(0, 25*256);
        	// For example, 25*256 = 6400 units is about 25 characters.
        	s.setColumnWidth(1, 25*256);
        	s.setColumnWidth(2, 10*256);
        	s.setColumnWidth(3, 35*256);
        	s.setColumnWidth(4, 10*256);
        	s.setColumnWidth(5, 10*256);
        	s.setColumnWidth(6, 10*256);
        	s.setColumnWidth(7,  5*256);
        	s.setColumnWidth(8, 10*256);
        	s.setColumnWidth(9, 15*256);
	
        	// loop over result objects
        	for (int i = 0; i < events.size(); i++)
        	{
	        	// create a row
	        	r = s.createRow(i);
	        	
	        	// A failure in one row removes only that row and the export goes on. The row index
	        	// i is not reused, so the sheet keeps an empty row at that position.
	        	try
	        	{
		        	// define cells
		        	Cell c0 = r.createCell(0);
		        	Cell c1 = r.createCell(1);
		        	Cell c2 = r.createCell(2);
		        	Cell c3 = r.createCell(3);
		        	Cell c4 = r.createCell(3); // replaces c3 in the row
		        	Cell c5 = r.createCell(4); //status
		        	Cell c6 = r.createCell(5);
		        	Cell c7 = r.createCell(6);
		        	Cell c8 = r.createCell(7);
		        	Cell c9 = r.createCell(8); //security
		        	Cell c10 = r.createCell(9); //id
	
		        	c0.setCellStyle(cellStyle);
		        	// Written as formatted text so milliseconds are visible. The other two exports
		        	// store a real date value instead.
		        	c0.setCellValue(formatter.format(new Date(events.get(i).getMillis())));
		        	c1.setCellStyle(redStyle);
		        	// A sensor with no record is written as its hex ID.
		        	c1.setCellValue(DeviceRegistry.getDisplayName(events.get(i).getSenderId()));
		        	c2.setCellValue(events.get(i).getProfileName());
		        	// Column 3 holds data hex and optional hex joined by an underscore.
		        	c4.setCellValue(events.get(i).getDataHex() + "_" + events.get(i).getOptionalHex());
		        	c5.setCellValue(events.get(i).getStatusHex());
		        	c6.setCellValue(events.get(i).getRepeaterLevel());
		        	c7.setCellValue(events.get(i).getDbmText());
		        	c8.setCellValue(events.get(i).getSubtelegramCount());
		        	c9.setCellValue(events.get(i).getSecurityHex());
		        	c10.setCellValue(events.get(i).getIdHex());
	        	}
	        	catch (Exception ex)
	        	{
	        		System.out.println("xls out exception");
	        		s.removeRow(r);
	        	}
        	}

        	// write this workbook to disk
        	wb.write(out);
        	// The workbook is written before it is closed. The stream is flushed and closed after
        	// that.
        	wb.close();
        	out.flush();
        	out.close();
        	}
        }
		catch (FileNotFoundException e1)
    	{
			e1.printStackTrace();
		}
		catch (IOException e2)
    	{
			e2.printStackTrace();
		}
    }


	/**
	 * One row per session, built from its last packet only. There is no per-row catch here, so a
	 * runtime exception in any row ends the whole export and reaches the caller.
	 */
	public static void exportResults(Vector<Session2> sessions, String filename)
    {
		try
        {
			FileOutputStream out;

			if (filename == null)
			{
				String chosen = chooseSaveFile();
				if (chosen == null)
				{
					return; // save dialog was cancelled
				}
				out = new FileOutputStream(chosen);
			}
			else
			{
				out = new FileOutputStream(filename);
			}

        	// create a new workbook; it and the stream are closed also when a row or the write fails
        	try (out; Workbook wb = new XSSFWorkbook())
        	{

        	// create a new sheet
        	Sheet s = wb.createSheet(properties.getProperty("ExcelExport.SheetName"));
        	
        	// declare a row object reference
        	Row r = null;

        	// declare a cell object reference
        	Cell c0 = null;
        	Cell c1 = null;
        	Cell c2 = null;
        	Cell c3 = null;
        	Cell c4 = null;
        	Cell c5 = null;

        	// create cell styles
        	CellStyle timeStyle = wb.createCellStyle();
        	// The cell keeps the full date-time value, but this format displays only the day.
        	timeStyle.setDataFormat(
        	    wb.createDataFormat().getFormat("m/d/yy"));
        	timeStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        	timeStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        	
        	CellStyle redStyle = wb.createCellStyle();
    	    Font font = wb.createFont();
    	    font.setColor(IndexedColors.RED.getIndex());
    	    redStyle.setFont(font);

        	// column widths are given in 1/256 of a character
        	s.setColumnWidth(0, 15*256);
        	s.setColumnWidth(1, 15*256);
        	s.setColumnWidth(2, 10*256);
        	s.setColumnWidth(3, 10*256);
        	s.setColumnWidth(4,  5*256);
        	s.setColumnWidth(5,  5*256);
        	
        	// loop over result objects
        	for (int i = 0; i < sessions.size(); i++)
        	{
        		SensorMessage p = sessions.get(i).getLastValidPacket();
        		// A session of the watchdog's empty entries alone has no packet to write.
        		if (p == null)
        		{
        			continue;
        		}
        		
	        	// create a row
	        	r = s.createRow(i);
	
	        	// define cells
	        	c0 = r.createCell(0);
	        	c1 = r.createCell(1);
	        	c2 = r.createCell(2);
	        	c3 = r.createCell(3);
	        	c3 = r.createCell(3);
	        	c4 = r.createCell(4);
	        	c5 = r.createCell(5);
	
	        	// set values
	        	c0.setCellStyle(timeStyle);
	        	// Stored as a date value, so spreadsheet tools can sort and calculate on it.
	        	c0.setCellValue(new Date(p.getMillis()));
	            c1.setCellStyle(redStyle);
	        	c1.setCellValue(DeviceRegistry.getDisplayName(p.getSenderId()));
	        	c2.setCellValue(p.getProfileName());
	        	c3.setCellValue(p.getDbmText());
	        	c4.setCellValue(p.getSubtelegramCount());
	        	c5.setCellValue(p.getStatusHex());
        	}

        	// write this workbook to disk
        	wb.write(out);
        	wb.close();
        	out.flush();
        	out.close();
        	}
        }
		catch (FileNotFoundException e1)
    	{
			e1.printStackTrace();
		}
		catch (IOException e2)
    	{
			e2.printStackTrace();
		}
    }


	/**
	 * One row per packet of a single session, with the same columns as exportResults.
	 */
	public static void exportReport(Session2 session, String filename)
    {
		try
        {
			FileOutputStream out;

			if (filename == null)
			{
				String chosen = chooseSaveFile();
				if (chosen == null)
				{
					return; // save dialog was cancelled
				}
				out = new FileOutputStream(chosen);
			}
			else
			{
				out = new FileOutputStream(filename);
			}

        	// create a new workbook; it and the stream are closed also when a row or the write fails
        	try (out; Workbook wb = new XSSFWorkbook())
        	{

        	// create a new sheet
        	Sheet s = wb.createSheet(properties.getProperty("ExcelExport.SheetName"));

        	// declare a row object reference
        	Row r = null;
        	
        	// declare a cell object reference
        	Cell c0 = null;
        	Cell c1 = null;
        	Cell c2 = null;
        	Cell c3 = null;
        	Cell c4 = null;
        	Cell c5 = null;
        	
        	// create cell styles
        	CellStyle timeStyle = wb.createCellStyle();
        	timeStyle.setDataFormat(wb.createDataFormat().getFormat("m/d/yy"));
        	timeStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        	timeStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        	CellStyle redStyle = wb.createCellStyle();
    	    Font font = wb.createFont();
    	    font.setColor(IndexedColors.RED.getIndex());
    	    redStyle.setFont(font);

        	// column widths are given in 1/256 of a character
        	s.setColumnWidth(0, 15*256);
        	s.setColumnWidth(1, 15*256);
        	s.setColumnWidth(2, 10*256);
        	s.setColumnWidth(3, 10*256);
        	s.setColumnWidth(4,  5*256);
        	s.setColumnWidth(5,  5*256);
	
        	// loop over result objects
        	Vector<SensorMessage> results = session.getPackets();

        	for (int i = 0; i < results.size(); i++)
        	{
        	// The watchdog's empty entries are skipped.
        	if (results.get(i) == null)
        	{
        		continue;
        	}
	        // create a row
        	r = s.createRow(i);

        	// define cells
        	c0 = r.createCell(0);
        	c1 = r.createCell(1);
        	c2 = r.createCell(2);
        	c3 = r.createCell(3);
        	c3 = r.createCell(3);
        	c4 = r.createCell(4);
        	c5 = r.createCell(5);

        	// set values
        	c0.setCellStyle(timeStyle);
        	c0.setCellValue(new Date(results.get(i).getMillis()));
            c1.setCellStyle(redStyle);
        	c1.setCellValue(DeviceRegistry.getDisplayName(results.get(i).getSenderId()));
        	c2.setCellValue(results.get(i).getProfileName());
        	c3.setCellValue(results.get(i).getDbmText());
        	c4.setCellValue(results.get(i).getSubtelegramCount());
        	c5.setCellValue(results.get(i).getStatusHex());
        	}

        	// write this workbook to disk
        	wb.write(out);
        	wb.close();
        	out.flush();
        	out.close();
        	}
        }
		catch (FileNotFoundException e1)
    	{
			e1.printStackTrace();
		}
		catch (IOException e2)
    	{
			e2.printStackTrace();
		}
    }


	/**
	 * Returns an absolute path ending in the configured extension, or null if the user cancels.
	 * Existing files are returned as-is.
	 */
	private static String chooseSaveFile()
	{
	    JFrame frame;
	    File file;
	    JFileChooser chooser;

	    FileFilter xlXlsx = null;

	    file = new File("");
	    chooser = new JFileChooser(file);

	    // parent frame for the save dialog
	    frame = new JFrame();
    	frame.setIconImage(SensorIcons.getHddIcon());

	    xlXlsx = new FileFilter()
        {
            @Override
            public final boolean accept(File f)
            {
                // The filter lower-cases the name before matching. Directories always pass so the
                // user can navigate.
                String name = f.getName().toLowerCase();

                if (f.isDirectory())
                    return true;

                if (name.endsWith(properties.getProperty("ExcelExport.FileExtension")))
                    return true;

                return false;
            }

            @Override
            public final String getDescription()
            {
                return properties.getProperty("ExcelExport.FileType");
            }
        };
	    chooser.setFileFilter(xlXlsx);

	    int returnVal = chooser.showSaveDialog(frame);
	    frame.dispose();

	    if (returnVal != JFileChooser.APPROVE_OPTION)
	    {
	    	return null;
	    }
        else if (chooser.getSelectedFile().getAbsolutePath().endsWith(properties.getProperty("ExcelExport.FileExtension")))
	    	{
    			return chooser.getSelectedFile().getAbsolutePath();
    		}
    		else
    		{
    			return chooser.getSelectedFile().getAbsolutePath() + properties.getProperty("ExcelExport.FileExtension");
	    	}
	  }
}
