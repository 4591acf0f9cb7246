-- Update database (updates), read by com.lanveza.update.UpdateChecker.
-- The versions are numbers such as 50300 for 5.03.00; the paths are the download URLs.
CREATE TABLE IF NOT EXISTS as_update (
	final_version bigint,
	final_path text,
	beta_version bigint,
	beta_path text
);

-- sticks (by chip id) that are offered the beta release
CREATE TABLE IF NOT EXISTS as_update_radio (
	enocean_id bigint
);

CREATE TABLE IF NOT EXISTS as_changelog_final (
	version bigint,
	custom_text text
);

CREATE TABLE IF NOT EXISTS as_changelog_beta (
	version bigint,
	custom_text text
);
