CREATE TABLE IF NOT EXISTS "User" (
    id text PRIMARY KEY,
    username text NOT NULL UNIQUE,
    password bytea NOT NULL,
    salt bytea NOT NULL
);

CREATE TABLE IF NOT EXISTS "Profile" (
    id text PRIMARY KEY,
    user_id text,
    first_name text,
    last_name text,
    gender text,
    city text,
    state text,
    country text,
    type text,
    email text,
    contact text,
    devices text,
    banner text,
    photo text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Connection" (
    id text PRIMARY KEY,
    user1 text,
    user2 text,
    type text,
    created_date timestamptz NOT NULL,
    UNIQUE (user1, user2)
);

CREATE TABLE IF NOT EXISTS "Group" (
    id text PRIMARY KEY,
    name text,
    invite_policy text,
    description text,
    city text,
    state text,
    exact_location point,
    view_privacy text,
    membership_cost double precision,
    organization text,
    contact text,
    banner text,
    photo text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Group Membership" (
    id text PRIMARY KEY,
    group_id text,
    user_id text,
    type text,
    moderator boolean,
    subscribed boolean,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Group Relationship" (
    id text PRIMARY KEY,
    parent_group text,
    child_group text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Event" (
    id text PRIMARY KEY,
    name text,
    owner text,
    start_date timestamptz,
    end_date timestamptz,
    address text,
    exact_location point,
    description text,
    max_attendees integer,
    invite_policy text,
    recurring_id text,
    ticket_price double precision,
    view_privacy text,
    contact text,
    banner text,
    photo text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Event Relation" (
    id text PRIMARY KEY,
    user_id text,
    event_id text,
    type text,
    waitlist_index integer,
    moderator boolean,
    subscribed boolean,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Notification" (
    id text PRIMARY KEY,
    sender_data text,
    data text,
    type text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Notification Relation" (
    id text PRIMARY KEY,
    user_id text,
    notification_id text,
    read boolean,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Entity Post" (
    id text PRIMARY KEY,
    parent_id text,
    entity_id text,
    content text,
    poster text,
    root text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Media Relationship" (
    id text PRIMARY KEY,
    entity_id text,
    filepath text,
    type text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Organization" (
    id text PRIMARY KEY,
    name text,
    owner text,
    description text,
    last_payment_date timestamptz,
    tier text,
    contact text,
    banner text,
    photo text,
    created_date timestamptz NOT NULL
);

CREATE TABLE IF NOT EXISTS "Organization User" (
    id text PRIMARY KEY,
    organization_id text,
    user_id text,
    subscribed boolean,
    type text,
    created_date timestamptz NOT NULL
);
