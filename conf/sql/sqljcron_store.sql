-- Table of the SQL job store com.galnozo.sqljcron.store.Store (Jcron jobs, e.g. web jobs).
-- Idempotent: psql -h 127.0.0.1 -U postgres -d test -f conf/sql/sqljcron_store.sql
-- A job set inactive (active = false) is not run, and no job of the same name can be stored.
CREATE TABLE IF NOT EXISTS sqljcron_job (
    job_id          serial PRIMARY KEY,
    jcron_name      varchar(100) NOT NULL,
    name            varchar(200) NOT NULL,
    classname       varchar(500) NOT NULL,
    parms           text[] NOT NULL,
    cycle           integer NOT NULL,
    run_interval    bigint NOT NULL DEFAULT 0,
    window_start    integer,
    window_end      integer,
    days            boolean[] NOT NULL,
    respawn         boolean NOT NULL DEFAULT false,
    notify_email    varchar(1000),
    notify_success  varchar(500),
    notify_failure  varchar(500),
    min_run_time    integer NOT NULL DEFAULT 10,
    recycle_time    integer NOT NULL DEFAULT 10,
    load_max        double precision NOT NULL DEFAULT -1,
    exclusive_group varchar(200),
    run_time        date,
    active          boolean NOT NULL DEFAULT true,
    last_time       bigint NOT NULL DEFAULT 0,
    last_success    boolean,
    last_message    text
);
CREATE UNIQUE INDEX IF NOT EXISTS sqljcron_job_name ON sqljcron_job (jcron_name, upper(name));
