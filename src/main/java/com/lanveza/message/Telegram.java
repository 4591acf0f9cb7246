package com.lanveza.message;

import com.lanveza.tools.Tools;

import java.io.Serializable;

/**
 * Data container for all telegram objects: meta data and the raw frame. 
 * This is in fact a "struct" - to be used with the telegramtablemodel for a dynamic JTable.
 * 
 * @see TelegramTableModel
 */
public final class Telegram implements Serializable {
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 3351314138479226361L;
	
	/**
	 * The rorg of an EnOcean radio telegram;
	 * specific values for internal use:
	 *   0xff : Delay - the transmitter waits the amount of time given by delayMs
	 *   0xfe : Goto - refers to the named target telegram
	 *   0xfd : Remote management telegram
	 *   
	 */
	byte rorg=(byte)0;
	
	/**
	 * Frame's status byte
	 */
	byte status=(byte)0;
	
	/**
	 * Option byte of this telegram
	 */
	private byte reserved=(byte)0;
	
	/**
	 * Sender id
	 */
	byte[] senderId=new byte[4];
	
	/**
	 * Destination id
	 */
	byte[] destination=new byte[4];
		
	/**
	 * User data bytes or the total remote management payload
	 */
	byte[] payload;
	
	/**
	 * The raw EnOcean frame
	 */
	byte[] frame=null;
	
	/**
	 * Value for a Delay command telegram
	 */
	int delayMs=0;
	
	/**
	 * Number of subtelegrams 
	 */
	int subtelCount=3;
	
	/**
	 * The targets name
	 */
	String gotoLabel="";
	
	/**
	 * String identifier of this telegram's set (useful for tablemodel)
	 */
	String name="";

	
	/**
	 * Constructor for a telegram frame to be transmitted
	 * 
	 * @param type - String, defines ORG byte
	 * @param sender - byte[4], sender ID
	 * @param destination - byte[4], BROADCAST_ID if no specific addressing wanted
	 * @param payload - byte[], user message bytes
	 * @param info - byte, status byte of the frame
	 * @param repCount - int, number of subtelegrams
	 * @param options - byte, option byte
	 * @param name - String : telegram id
	 */
	public Telegram(String type, byte[] sender, byte[] destination, byte[] payload, byte info, int repCount, byte options, String name) {
		super();
		switch (type) {
		case "4BS" : rorg=(byte)0xa5; break;
		case "1BS" : rorg=(byte)0xd5; break;
		case "MSC" : rorg=(byte)0xd1; break; 
		case "UTE" : rorg=(byte)0xd4; break; 
		case "VLD" : rorg=(byte)0xd2; break;
		case "RPS" : rorg=(byte)0xf6; break;
		case "Goto" : rorg=(byte)0xfe; break;
		case "Delay" : rorg=(byte)0xff; break;			
		}
		status=info;
		reserved=options;
		// Arrays are stored by reference; the frame is built from them now, so later changes reach
		// these fields but not the frame.
		senderId=sender;
		this.destination=destination;
		this.payload=payload;
		this.subtelCount=repCount;
		this.name=name;	
		// Unknown type strings leave rorg at 0 and match no case in buildFrame, so frame stays
		// null; "Goto" and "Delay" also build no frame here.
		buildFrame();
	}
	
	/**
	 * Constructor for a remote management telegram to be transmitted
	 * 
	 * @param sender - byte[4], sender ID
	 * @param destination - byte[4], BROADCAST_ID if no specific addressing wanted
	 * @param payload - byte[i], total remote management frame including FctF, manID etc.
	 * @param name - String : telegram id
	 */
	public Telegram(byte[] sender, byte[] destination, byte[] payload, String name) {
		super();
		this.rorg=(byte)0xfd;
		this.senderId=sender;
		this.destination=destination;
		this.payload=payload;
		this.subtelCount=0;
		this.name=name;
		buildFrame();
	}
	
	/**
	 * Constructor for a delay command
	 * 
	 * @param name - String : telegram id
	 * @param delay - int , value of the delay in ms 
	 */
	public Telegram(String name, int delay) {
		super();
		this.rorg=(byte)0xff;
		this.senderId=null;
		this.destination=null;
		this.payload=null;
		this.subtelCount=0;
		this.name=name;
		// No frame is built for a delay; sender, destination and payload stay null, and the table
		// model shows "-/-" for them.
		this.delayMs=delay;
	}
	
	/**
	 * Constructor for a goto command
	 * 
	 * @param name - String : telegram id
	 * @param label - String : label of the target telegram 
	 */
	public Telegram(String name, String label) {
		super();
		this.rorg=(byte)0xfe;
		this.senderId=null;
		this.destination=null;
		this.payload=null;
		this.subtelCount=0;
		this.name=name;
		this.gotoLabel=label;
	}
	
	
	/**
	 * Builds the serial frame from the fields, so every constructor that calls it must set the
	 * fields it reads first.
	 */
	private void buildFrame() {
		int pLen=0;
		switch (rorg) {
		case (byte)0xff : break;
		case (byte)0xfe : break;
		case (byte)0xfd:
			pLen=payload.length;
			// Six header bytes, the payload, ten optional bytes and the checksum: a 5-byte payload
			// gives 22 bytes. The data length is written as two bytes, high byte first.
			frame=new byte[pLen+17];
			frame[0]=(byte)0x55; frame[1]=(byte)(pLen>>8); frame[2]=(byte)pLen; frame[3]=(byte)0x0a; 
			frame[4]=(byte)0x07; frame[5]=Tools.checksum(frame, 1, 4);
			for (int i=0;i<pLen; i++) {
				frame[i+6]=payload[i];
			}
			frame[pLen+6]=destination[0]; frame[pLen+7]=destination[1]; 
			frame[pLen+8]=destination[2]; frame[pLen+9]=destination[3]; 
			frame[pLen+10]=senderId[0]; frame[pLen+11]=senderId[1]; 
			frame[pLen+12]=senderId[2]; frame[pLen+13]=senderId[3]; 
			frame[pLen+14]=(byte)0xff; frame[pLen+15]=(byte)0x00;
			frame[pLen+16]=Tools.checksum(frame, 6, pLen+10);
			break;
		case (byte)0xd1:
		case (byte)0xd2:		
		case (byte)0xd4:
			pLen=payload.length;
			// Data length is rorg plus payload plus four sender bytes plus status, so pLen+6; a
			// 4-byte payload gives 10 and a 24-byte frame. Only the low length byte is written, so
			// pLen+6 has to stay at or below 255.
			frame=new byte[pLen+20];
			frame[0]=(byte)0x55; frame[1]=(byte)0x00; frame[2]=(byte)(pLen+6); frame[3]=(byte)0x07; 
			frame[4]=(byte)0x01; frame[5]=Tools.checksum(frame, 1, 4);
			frame[6]=rorg;
			for (int i=0;i<pLen; i++) {
				frame[i+7]=payload[i];
			}
			frame[pLen+7]=senderId[0]; frame[pLen+8]=senderId[1]; frame[pLen+9]=senderId[2]; frame[pLen+10]=senderId[3]; 
			// subtelCount is cast to a byte, so only values 0 to 255 survive unchanged.
			frame[pLen+11]=status; frame[pLen+12]=(byte)subtelCount; 
			frame[pLen+13]=destination[0]; frame[pLen+14]=destination[1]; 
			frame[pLen+15]=destination[2]; frame[pLen+16]=destination[3]; 
			frame[pLen+17]=(byte)0xff; frame[pLen+18]=(byte)0x00;
			// The count is data length plus seven optional bytes, so the checksum spans everything
			// after the header up to itself.
			frame[pLen+19]=Tools.checksum(frame, 6, pLen+13);
			break;
		case (byte)0xa5:
			frame=new byte[24];
			frame[0]=(byte)0x55; frame[1]=(byte)0x00; frame[2]=(byte)0x0a; frame[3]=(byte)0x07; 
			frame[4]=(byte)0x01; frame[5]=Tools.checksum(frame, 1, 4);
			frame[6]=rorg;
			// Only the first four payload bytes are sent; a shorter payload throws, and longer
			// ones are cut off.
			frame[7]=(payload[0]); frame[8]=(payload[1]); frame[9]=(payload[2]); frame[10]=(payload[3]); 
			frame[11]=senderId[0]; frame[12]=senderId[1]; frame[13]=senderId[2]; frame[14]=senderId[3]; 
			frame[15]=status; frame[16]=(byte)subtelCount; 
			frame[17]=destination[0]; frame[18]=destination[1]; 
			frame[19]=destination[2]; frame[20]=destination[3]; 
			frame[21]=(byte)0xff; frame[22]=(byte)0x00;
			// 17 is the ten data bytes plus the seven optional bytes.
			frame[23]=Tools.checksum(frame, 6, 17);
			break;
		case (byte)0xd5:
		case (byte)0xf6:		
			frame=new byte[21];
			frame[0]=(byte)0x55; frame[1]=(byte)0x00; frame[2]=(byte)0x07; frame[3]=(byte)0x07; 
			frame[4]=(byte)0x01; frame[5]=Tools.checksum(frame, 1, 4);
			frame[6]=rorg;
			// Only payload[0] is sent for 1BS and RPS.
			frame[7]=payload[0]; 
			frame[8]=senderId[0]; frame[9]=senderId[1]; frame[10]=senderId[2]; frame[11]=senderId[3]; 
			frame[12]=status; frame[13]=(byte)subtelCount; 
			frame[14]=destination[0]; frame[15]=destination[1]; 
			frame[16]=destination[2]; frame[17]=destination[3]; 
			frame[18]=(byte)0xff; frame[19]=(byte)0x00;
			frame[20]=Tools.checksum(frame, 6, 14);
			break;
		}
	}
	
	
}
