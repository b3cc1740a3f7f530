#!/usr/bin/env bash
# Starts what the tests and the example need: Redis when none answers, the real Elasticsearch 6.8.10
# node (EsNode, 127.0.0.1:9200) and the tomato-user-service stand-in (UserServiceStub, 127.0.0.1:8081),
# each unless its port already answers, and waits until all answer. "run.sh stop" ends by pid what it started.
set -e
cd "$(dirname "$0")"
mkdir -p target
pids=target/pids
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if [ "$1" = stop ]; then
    [ -f $pids ] && kill $(cat $pids) 2>/dev/null || true
    rm -f $pids
    exit 0
fi
command -v mvn >/dev/null || { apt-get update -q && apt-get install -y -q maven openjdk-17-jdk-headless; }
if ! up 6379; then
    command -v redis-server >/dev/null || { apt-get update -q && apt-get install -y -q redis-server; }
    up 6379 || { redis-server --bind 127.0.0.1 --port 6379 --save "" --appendonly no >target/redis.log 2>&1 & echo $! >>$pids; }
fi
if ! up 9200 || ! up 8081; then
    mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
    cp=target/classes:$(cat target/cp.txt)
    up 9200 || { java -cp "$cp" EsNode >target/es.log 2>&1 & echo $! >>$pids; }
    up 8081 || { java -cp "$cp" UserServiceStub users.json >target/users.log 2>&1 & echo $! >>$pids; }
fi
for i in $(seq 120); do
    up 6379 && up 9200 && up 8081 && exit 0
    sleep 1
done
echo "stubs/run.sh: Redis, Elasticsearch or the user service stand-in did not answer; see stubs/target/*.log" >&2
exit 1
