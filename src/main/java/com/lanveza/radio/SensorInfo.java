package com.lanveza.radio;

import com.lanveza.tools.AppSettings;

import java.util.Properties;

/**
 Holds an info text together with the colour and font size used to draw it.
 An info text can be linked to a sensor type, whose suffix is then appended by appendSensorSuffix().
 */
public final class SensorInfo {

    /**
     * Loaded once when the class is first used and shared by all instances.
     */
    private static Properties properties = AppSettings.getLanguageProperties();

    private int color = 0, fontSize = 0;	// Colour and font size needed to draw
    private String info = "";		 		// the info text.
    private int sensorType = -1;         	// Linked Sensor Type
   
    /**
     * Leaves sensorType at -1, which matches no case, so appendSensorSuffix returns the text
     * unchanged.
     */
    public SensorInfo(String information, int color, int fontSize) {
        info = information;
	this.color = color;
	this.fontSize = fontSize;
    }
    
    /**
     * Constructor. Instantiates the SensorInfo Object for SensorType with a fixed colour and font size.
     */
    public SensorInfo(String information, int color, int fontSize, int type) {
        // Colour and font size are always 2 and 12 for a typed info.
        info = information;
        this.color = 2;
        this.fontSize = 12;
        sensorType = type;
    }

    public final int getColor() {
	return color;
    }

    public final int getFontSize() {
	return fontSize;
    }
    
     /**
     * Appends the suffix of the linked sensor type to the info text and returns the result.
     */
   public final String appendSensorSuffix () {
       // The suffix is appended to the stored text itself, so every call adds it again. Types
       // without a case leave the text as is. A key missing from the language properties yields
       // null, which concatenation adds as the text null.
       switch (sensorType) {
           case 5:
              info += properties.getProperty("SensorInfo.5");
              break;
           case 29:
              info += properties.getProperty("SensorInfo.29");
              break;
           case 37:
              info += properties.getProperty("SensorInfo.37");
              break;           
           case 74:
               info += properties.getProperty("SensorInfo.74");
               break;
           case 72:
               info += properties.getProperty("SensorInfo.72");
               break;
           case 92:
               info += properties.getProperty("SensorInfo.92");
               break;
           case 71:
               info += properties.getProperty("SensorInfo.71");
               break;
           case 68:
               info += properties.getProperty("SensorInfo.68");
               break;
           case 64:
               info += properties.getProperty("SensorInfo.64");
               break;
           case 69:
               info += properties.getProperty("SensorInfo.69");
               break;
           case 62:
               info += properties.getProperty("SensorInfo.62");
               break;
           case 70:
               info += properties.getProperty("SensorInfo.70");
               break;    
           case 67:
               info += properties.getProperty("SensorInfo.67");
               break;     
           case 73:
               info += properties.getProperty("SensorInfo.73");
               break;
           case 63:
               info += properties.getProperty("SensorInfo.63");
               break;
           case 96:                                                                  
               info += properties.getProperty("SensorInfo.96");         
               break;
           case 90:
               info += properties.getProperty("SensorInfo.90");
               break;
           case 98:
               info += properties.getProperty("SensorInfo.98");
               break;
           case 97:                                                                  
               info += properties.getProperty("SensorInfo.97");
               break;
       }        
       return info;
   }
}
