-- prosody.cfg.lua: configuration for the XMPP side of the tstock ERP server STAND-IN.
-- This is not the real ERP server's setup. It is a small local test setup: Debian's prosody 0.12,
-- plain text on 127.0.0.1:5222, no TLS, in-band registration on, one virtual host "127.0.0.1"
-- (the tstock client uses the server address as its XMPP domain).
--
-- Start it through stubs/start.sh, which sets TSTOCK_PROSODY_DIR (the folder for data, pid file and
-- log) and runs:  prosody -F --config stubs/prosody.cfg.lua
-- Prosody reads ENV_<NAME> in this file as the environment variable <NAME>.

local dir = ENV_TSTOCK_PROSODY_DIR or "/tmp/tstock-prosody"

-- start.sh runs prosody as root; prosody 0.12 refuses to start as root without this.
run_as_root = true

data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs" -- start.sh makes it, empty: there are no certificates
log = {
	info = dir .. "/prosody.log";
	error = dir .. "/prosody.err";
}

-- mod_offline (loaded by default) is kept: a message pushed to a device whose session is not yet
-- available is stored and handed over, in order, as soon as the device sends its presence.
-- start.sh wipes the data folder at each start, so nothing is left over from an earlier run.

-- Client connections only, on this machine only. No server-to-server, no HTTP.
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s", "s2s_auth_certs" }

modules_enabled = {
	"saslauth";  -- login (SASL PLAIN, which Smack 3.2.1 uses here)
	"register";  -- in-band account registration (XEP-0077)
	"roster";    -- Smack asks for the roster after login
	"disco";
	"ping";
	-- "tls" is left out on purpose: no certificates, no encryption.
	-- "register_limits" is left out on purpose: no registration throttling.
}

-- No TLS: plain passwords over an unencrypted local connection.
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

-- Devices and the stand-in register their own accounts. Registrations from the same address may
-- follow each other at once (mod_register_limits is not loaded, and would allow 127.0.0.1 anyway).
allow_registration = true
min_seconds_between_registrations = 0
registration_allowlist = { "127.0.0.1", "::1" }

VirtualHost "127.0.0.1"
