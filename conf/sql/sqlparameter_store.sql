-- Tables of the SQL parameter store com.galnozo.sqlparameter.store.Store (saved form parameter sets).
-- Idempotent: psql -h 127.0.0.1 -U postgres -d test -f conf/sql/sqlparameter_store.sql
CREATE TABLE IF NOT EXISTS sqlparameter_set (
    set_id      serial PRIMARY KEY,
    param_group varchar(500) NOT NULL,
    description varchar(500) NOT NULL,
    owner       varchar(100) NOT NULL,
    is_public   boolean NOT NULL DEFAULT false,
    UNIQUE (param_group, owner, description)
);

-- one row per parameter name, its values in order
CREATE TABLE IF NOT EXISTS sqlparameter_value (
    set_id     integer NOT NULL REFERENCES sqlparameter_set ON DELETE CASCADE,
    seq        integer NOT NULL,
    name       varchar(500) NOT NULL,
    vals       text[] NOT NULL,
    PRIMARY KEY (set_id, seq)
);

-- each user's default set of a group
CREATE TABLE IF NOT EXISTS sqlparameter_default (
    param_group varchar(500) NOT NULL,
    owner       varchar(100) NOT NULL,
    set_id      integer NOT NULL REFERENCES sqlparameter_set ON DELETE CASCADE,
    PRIMARY KEY (param_group, owner)
);
