-- Cloud sensor database (airprobedb), read and written by com.lanveza.sensordb.SensorDatabase.
-- findSensorInfo reads "select *" by position: id, profile, short description, description.
CREATE TABLE IF NOT EXISTS sensor_info (
	enocean_id bigint PRIMARY KEY,
	profile text,
	short_description text,
	description text
);
