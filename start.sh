#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with every project bundle and stand-in installed (the product
# that `mvn verify` materializes in org.ixvanix.product/target/products), on a fresh workspace,
# under Xvfb when there is no display. Usage: ./start.sh [SDK folder]
set -euo pipefail
cd "$(dirname "$0")"
ide=$(ls -d org.ixvanix.product/target/products/org.ixvanix.ide/linux/gtk/*/ | head -n 1)
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
sdk=$(realpath "${1:-..}")
ws=$(mktemp -d /tmp/rt-ide-workspace.XXXXXX)
run=("$JAVA_HOME/bin/java" "-Drtide.sdk.path=$sdk" -jar "$ide"/plugins/org.eclipse.equinox.launcher_*.jar -data "$ws" -consoleLog)
if [ -z "${DISPLAY:-}" ]; then
	exec xvfb-run -a -s "-screen 0 1280x900x24" "${run[@]}"
fi
exec "${run[@]}"
