#!/usr/bin/env bash
# Starts the stand-in for the school's portal and helpdesk servers (stubs/) and the TaskFlow window
# pointed at it. Arguments go to the program: ./run.sh task_1 opens that task at start.
set -euo pipefail
cd "$(dirname "$0")"
port=${STUB_PORT:-8765}
python3 stubs/school_servers.py "$port" &
stub=$!
trap 'kill $stub' EXIT
export TASKFLOW_PORTAL_URL=http://127.0.0.1:$port TASKFLOW_HELPDESK_URL=http://127.0.0.1:$port
mvn -B -q compile exec:java -Dexec.args="$*"
