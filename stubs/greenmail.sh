#!/bin/sh
# Stand-in for an SMTP server: GreenMail standalone on 127.0.0.1, SMTP on port 3025 and IMAP on
# port 3143, with one user, until stopped (Ctrl-C). It holds messages in memory only.
#   user and sender: faktura@example.com, password: hemligt
# Each new recipient address gets its own mailbox, with the address as login and password.
v=1.6.15
jar="$HOME/.m2/repository/com/icegreen/greenmail-standalone/$v/greenmail-standalone-$v.jar"
[ -f "$jar" ] || mvn -q -B dependency:get -Dartifact=com.icegreen:greenmail-standalone:$v || exit 1
exec java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.hostname=127.0.0.1 \
  -Dgreenmail.users=faktura:hemligt@example.com -Dgreenmail.users.login=email -jar "$jar"
